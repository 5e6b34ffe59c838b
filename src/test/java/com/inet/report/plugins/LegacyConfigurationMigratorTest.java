/*
 * Tests LegacyConfigurationMigrator, which turns old flat keys of a configuration into a JSON map
 * of activated plug-ins and into system permissions. One test creates a legacy configuration,
 * constructs ReportingServerPlugin, and reads the configuration back from the manager to find it
 * migrated. The other test runs migrate directly on configurations made by migrated. activated
 * parses PLUGINS_ACTIVATED with Json into a map, so results can be compared with Map.of.
 */
package com.inet.report.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.permissions.legacy.PermissionHolder;
import com.inet.permissions.legacy.SystemPermissionParser;

public class LegacyConfigurationMigratorTest {

    private static Configuration create( String name, String... keysAndValues ) {
        // a new name in every run, since the store is kept between runs
        Configuration config = ConfigurationManager.getInstance().create( ConfigurationManager.SCOPE_USER, name + System.nanoTime() );
        // Arguments must come in pairs; an odd count reads past the end and throws.
        for( int i = 0; i < keysAndValues.length; i += 2 ) {
            config.put( keysAndValues[i], keysAndValues[i + 1] );
        }
        return config;
    }

    private static Map<?, ?> activated( Configuration config ) {
        return new Json().fromJson( config.get( ConfigKey.PLUGINS_ACTIVATED.getKey() ), Map.class );
    }

    @Test
    public void migratesOldKeysWhenTheConfigurationIsUsed() {
        Configuration old = create( "Legacy", "adhoc.enabled", "false", "permission.logintype", "automatic", "permission.loginurl", "LDAP://dir",
                                    "permission.enabled", "true", "permission",
                                    "<permissions><pattern name=\"*.rpt\"><user name=\"alice\" mask=\"3\"/></pattern>"
                                        + "<pattern name=\"*\"><role name=\"sales\" mask=\"2\"/><role name=\"admins\" mask=\"1\"/><user name=\"admins\" mask=\"2\"/></pattern>"
                                        + "<pattern name=\"*.txt\"><user name=\"bob\" mask=\"1\"/></pattern></permissions>" );
        new ReportingServerPlugin(); // adds the migrator
        // Reading the configuration back through the manager after the plug-in exists is what
        // triggers the migration here.
        Configuration config = ConfigurationManager.getInstance().get( old.getScope(), old.getName() );

        // The disabled adhoc key becomes a false entry, and the automatic login type with an LDAP
        // login URL activates the LDAP plug-in.
        assertEquals( Map.of( "adhoc", false, "authentication.ldap", true ), activated( config ) );
        String permissions = config.get( ConfigKey.SYSTEMPERMISSIONS.getKey() );
        var granted = SystemPermissionParser.readPermissions( permissions );
        Set<?> execute = Set.of( AbstractReportingServerPlugin.PERMISSION_EXECUTE_ALL_REPORTS );
        // The user on the *.rpt pattern with mask 3 and the role with mask 1 on "*" get the
        // execute permission.
        assertEquals( execute, granted.getPermissions( new PermissionHolder( "alice", PermissionHolder.TYPE.USER ) ) );
        assertEquals( execute, granted.getPermissions( new PermissionHolder( "admins", PermissionHolder.TYPE.ROLE ) ) );
        // Entries with mask 2 and the *.txt pattern give nothing, and a user and a role of the
        // same name are kept apart.
        assertEquals( Set.of(), granted.getPermissions( new PermissionHolder( "sales", PermissionHolder.TYPE.ROLE ) ) );
        assertEquals( Set.of(), granted.getPermissions( new PermissionHolder( "admins", PermissionHolder.TYPE.USER ) ) );
        assertEquals( Set.of(), granted.getPermissions( new PermissionHolder( "bob", PermissionHolder.TYPE.USER ) ) );

        // a second run changes nothing
        config.put( ConfigKey.ADHOC_ENABLED.getKey(), "true" );
        // Although the old adhoc key now says true, migrating again keeps both the activated map
        // and the permission text unchanged.
        new LegacyConfigurationMigrator().migrate( config );
        assertEquals( Map.of( "adhoc", false, "authentication.ldap", true ), activated( config ) );
        assertEquals( permissions, config.get( ConfigKey.SYSTEMPERMISSIONS.getKey() ) );
    }

    private static Configuration migrated( String... keysAndValues ) {
        Configuration config = create( "Direct", keysAndValues );
        config.put( ConfigKey.PLUGINS_ACTIVATED.getKey(), null ); // in case the manager already migrated it
        // Migrates the new configuration directly, without going through the manager.
        new LegacyConfigurationMigrator().migrate( config );
        return config;
    }

    @Test
    public void loginTypesAndFlags() {
        String[][] cases = { { "database", "authentication.database" }, { "internal", "authentication.script" }, { "external", "authentication.script" },
            { "ldap", "authentication.ldap" } };
        for( String[] loginType : cases ) {
            // Each login type maps to one authentication plug-in; internal and external both map
            // to the script plug-in.
            assertEquals( Map.of( loginType[1], true ), activated( migrated( "permission.logintype", loginType[0] ) ), loginType[0] );
        }
        Configuration config = migrated( "permission.logintype", "automatic", "permission.loginurl", "http://login", "remoteinterface.enabled", "true",
                                         "scheduler.activated", "false" );
        // An automatic login with an http URL activates the script plug-in, the remote interface
        // flag activates remotegui, and a deactivated scheduler turns off both task planner
        // entries.
        assertEquals( Map.of( "remotegui", true, "taskplanner", false, "taskplanner.reporting", false, "authentication.script", true ), activated( config ) );

        // an unknown login URL scheme adds nothing, and broken permissions are left alone
        config = migrated( "permission.logintype", "automatic", "permission.loginurl", "https://login", "permission.enabled", "true",
                           "permission", "<permissions><pattern" );
        // The https URL activates nothing, so the map is empty.
        assertEquals( Map.of(), activated( config ) );
        // The truncated permission XML leaves SYSTEMPERMISSIONS unset, and migrate must not throw
        // on it.
        assertNull( config.get( ConfigKey.SYSTEMPERMISSIONS.getKey() ) );
    }
}
