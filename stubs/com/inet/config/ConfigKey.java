// Stand-in for the host platform: the keys of the configuration settings.
package com.inet.config;

/**
 * A configuration key with its default text and the type its value converts to. A class, not an enum, so that every
 * part of the program can name its keys here.
 */
public class ConfigKey {

    /** The activated plug-ins, a JSON object text of plug-in id to boolean. */
    public static final ConfigKey PLUGINS_ACTIVATED = new ConfigKey( "plugins.activated", "{}", String.class );

    /** Legacy: whether ad hoc reporting is enabled. */
    public static final ConfigKey ADHOC_ENABLED = new ConfigKey( "adhoc.enabled", "false", Boolean.class );

    /** Legacy: whether the remote interface is enabled. */
    public static final ConfigKey REMOTEINTERFACE_ENABLED = new ConfigKey( "remoteinterface.enabled", "false", Boolean.class );

    /** Legacy: whether the scheduler is activated. */
    public static final ConfigKey SCHEDULER_ACTIVATED = new ConfigKey( "scheduler.activated", "false", Boolean.class );

    /** Legacy: whether the permission settings are enabled. */
    public static final ConfigKey PERMISSION_ENABLED = new ConfigKey( "permission.enabled", "false", Boolean.class );

    /** Legacy: the login type, e.g. internal, ldap, database, external or automatic. */
    public static final ConfigKey PERMISSION_LOGINTYPE = new ConfigKey( "permission.logintype", "internal", String.class );

    /** Legacy: the login URL used by the automatic login type. */
    public static final ConfigKey PERMISSION_LOGINURL = new ConfigKey( "permission.loginurl", "", String.class );

    /** The system permissions of users and roles, as text. */
    public static final ConfigKey SYSTEMPERMISSIONS = new ConfigKey( "systempermissions", "", String.class );

    /** Legacy: the permission XML. */
    public static final ConfigKey PERMISSION = new ConfigKey( "permission", "", String.class );

    /** The license key. */
    public static final ConfigKey LICENSEKEY = new ConfigKey( "licensekey", null, String.class );

    /** Whether report locations are restricted to the repository. */
    public static final ConfigKey REPOSITORY_ENABLED = new ConfigKey( "repository.enabled", "false", Boolean.class );

    /** Whether file locations are allowed while the repository is enabled. */
    public static final ConfigKey FILELOCATION_ENABLED = new ConfigKey( "filelocation.enabled", "true", Boolean.class );

    /** Whether JNDI locations are allowed while the repository is enabled. */
    public static final ConfigKey JNDILOCATION_ENABLED = new ConfigKey( "jndilocation.enabled", "true", Boolean.class );

    /** Whether local host locations are allowed while the repository is enabled. */
    public static final ConfigKey LOCALHOST_ENABLED = new ConfigKey( "localhost.enabled", "true", Boolean.class );

    /** The repository entries, separated by ';' or ','. */
    public static final ConfigKey REPOSITORY = new ConfigKey( "repository", "", String.class );

    private final String key;

    private final String def;

    private final Class<?> type;

    private ConfigKey( String key, String def, Class<?> type ) {
        this.key = key;
        this.def = def;
        this.type = type;
    }

    /**
     * @return the key text under which the value is stored
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the default text, used when nothing is stored; may be null
     */
    public String getDefault() {
        return def;
    }

    /**
     * @return the type of the value: Boolean, Integer, Double or String
     */
    public Class<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return key;
    }
}
