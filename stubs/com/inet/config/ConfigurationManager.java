// Stand-in for the host platform: finds, creates and switches the configurations.
package com.inet.config;

import java.lang.ref.WeakReference;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.inet.logging.LogManager;

/**
 * Keeps the configurations in the user preferences under "com/inet/config/&lt;scope name&gt;/&lt;configuration
 * name&gt;", knows the current one, runs the migrators and tells the {@link ConfigValue}s about changes.
 */
public class ConfigurationManager {

    /** The scope of the configurations of the user. */
    public static final int SCOPE_USER = 1;

    /** The scope of the configurations of the system. */
    public static final int SCOPE_SYSTEM = 2;

    private static final String ROOT = "com/inet/config/";

    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private static volatile boolean recoveryMode;

    private final List<ConfigurationMigrator> migrators = new ArrayList<>();

    /** the migrators that have run on each configuration */
    private final Map<Configuration, Set<ConfigurationMigrator>> migrated = new HashMap<>();

    private final List<WeakReference<ConfigValue<?>>> values = new ArrayList<>();

    private Configuration current;

    private ConfigurationManager() {
    }

    /**
     * @return the single instance
     */
    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param scope a scope
     * @return its name, "User" or "System", or null for an unknown scope
     */
    public static String getScopeName( int scope ) {
        switch( scope ) {
            case SCOPE_USER:
                return "User";
            case SCOPE_SYSTEM:
                return "System";
            default:
                return null;
        }
    }

    /**
     * @param scopeName the name of a scope, in any case
     * @return the scope, or -1 for an unknown name
     */
    public static int getScope( String scopeName ) {
        for( int scope : new int[] { SCOPE_USER, SCOPE_SYSTEM } ) {
            if( getScopeName( scope ).equalsIgnoreCase( scopeName ) ) {
                return scope;
            }
        }
        return -1;
    }

    /**
     * @param scope a scope
     * @return true if configurations of this scope can be written, which holds for the two known scopes
     */
    public static boolean isWriteable( int scope ) {
        return getScopeName( scope ) != null;
    }

    /**
     * @return true if the server runs in recovery mode
     */
    public static boolean isRecoveryMode() {
        return recoveryMode;
    }

    /**
     * Set by the host when it starts in recovery mode.
     * @param recovery true for recovery mode
     */
    public static void setRecoveryMode( boolean recovery ) {
        recoveryMode = recovery;
    }

    /**
     * @param scope the scope
     * @param name the name
     * @return the configuration, or null if it does not exist in the store
     */
    public synchronized Configuration get( int scope, String name ) {
        String path = path( scope, name );
        try {
            if( path == null || !Preferences.userRoot().nodeExists( path ) ) {
                return null;
            }
        } catch( BackingStoreException e ) {
            throw new IllegalStateException( e );
        }
        return migrate( new Configuration( scope, name, Preferences.userRoot().node( path ) ) );
    }

    /**
     * Creates and saves a configuration, or returns the existing one.
     * @param scope the scope
     * @param name the name
     * @return the configuration
     * @throws IllegalArgumentException for an unknown scope or a name that is empty, longer than
     *             {@link Preferences#MAX_NAME_LENGTH} or contains a slash
     */
    public synchronized Configuration create( int scope, String name ) {
        String path = path( scope, name );
        if( path == null ) {
            throw new IllegalArgumentException( "Invalid configuration: " + scope + "/" + name );
        }
        Preferences node = Preferences.userRoot().node( path );
        Configuration.flush( node );
        return migrate( new Configuration( scope, name, node ) );
    }

    /**
     * @return the current configuration; before {@link #setCurrent(Configuration)} the configuration "Default" of
     *         the user scope, created if absent
     */
    public synchronized Configuration getCurrent() {
        if( current == null ) {
            current = create( SCOPE_USER, "Default" );
        }
        return migrate( current );
    }

    /**
     * Makes a configuration the current one; the {@link ConfigValue}s follow its values.
     * @param config the configuration
     */
    public synchronized void setCurrent( Configuration config ) {
        current = migrate( config );
        for( ConfigValue<?> value : getValues() ) {
            update( value, config );
        }
    }

    /**
     * Adds a migrator. It runs once on each configuration before that is handed out, and at once on the current
     * configuration if there is one.
     * @param migrator the migrator
     */
    public synchronized void addConfigurationMigrator( ConfigurationMigrator migrator ) {
        migrators.add( migrator );
        if( current != null ) {
            migrate( current );
        }
    }

    /**
     * @return the addresses of this machine, the loopback addresses last; never empty: without others the loopback
     *         address
     */
    public InetAddress[] getAvailableIPAddresses() {
        List<InetAddress> list = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for( NetworkInterface ni : interfaces == null ? new ArrayList<NetworkInterface>() : Collections.list( interfaces ) ) {
                if( ni.isUp() ) {
                    list.addAll( Collections.list( ni.getInetAddresses() ) );
                }
            }
        } catch( SocketException e ) {
            // no interfaces can be listed; the loopback address is added below
        }
        // loopback last, IPv4 before IPv6
        list.sort( Comparator.comparing( InetAddress::isLoopbackAddress ).thenComparing( address -> address instanceof Inet6Address ) );
        if( list.isEmpty() ) {
            list.add( InetAddress.getLoopbackAddress() );
        }
        return list.toArray( new InetAddress[0] );
    }

    /**
     * Registers a value to follow the current configuration.
     * @param value the value
     */
    synchronized void addValue( ConfigValue<?> value ) {
        values.add( new WeakReference<>( value ) );
    }

    /**
     * Called after a value was stored; updates the values of that key if the configuration is the current one.
     * @param config the configuration
     * @param key the key
     */
    synchronized void valueChanged( Configuration config, String key ) {
        if( config.equals( current ) ) {
            for( ConfigValue<?> value : getValues() ) {
                if( value.getKey().getKey().equals( key ) ) {
                    update( value, config );
                }
            }
        }
    }

    /**
     * @return the registered values that still exist
     */
    private List<ConfigValue<?>> getValues() {
        List<ConfigValue<?>> list = new ArrayList<>();
        values.removeIf( ref -> ref.get() == null );
        values.forEach( ref -> list.add( ref.get() ) );
        list.removeIf( value -> value == null );
        return list;
    }

    /**
     * Sets a value from a configuration; text that does not convert is logged and the value is kept.
     */
    private static void update( ConfigValue<?> value, Configuration config ) {
        ConfigKey key = value.getKey();
        try {
            value.setValue( config.get( key.getKey(), key.getDefault() ) );
        } catch( IllegalArgumentException e ) {
            LogManager.getConfigLogger().warn( e );
        }
    }

    /**
     * Runs the migrators that have not yet run on the configuration.
     * @return the configuration
     */
    private Configuration migrate( Configuration config ) {
        Set<ConfigurationMigrator> done = migrated.computeIfAbsent( config, c -> new HashSet<>() );
        for( ConfigurationMigrator migrator : new ArrayList<>( migrators ) ) {
            if( done.add( migrator ) ) {
                migrator.migrate( config );
            }
        }
        return config;
    }

    /**
     * @return the path of the preferences node, or null if scope or name are not valid
     */
    private static String path( int scope, String name ) {
        String scopeName = getScopeName( scope );
        if( scopeName == null || name == null || name.isEmpty() || name.contains( "/" ) || name.length() > Preferences.MAX_NAME_LENGTH ) {
            return null;
        }
        return ROOT + scopeName + "/" + name;
    }
}
