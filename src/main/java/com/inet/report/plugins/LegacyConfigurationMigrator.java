/*
 * Converts legacy settings into the plugin activation map and system permissions, but only for a
 * configuration that has no explicit PLUGINS_ACTIVATED value yet. Writing that key marks the
 * configuration as migrated, so later runs skip it. Old feature flags and the login type select
 * which plugins are switched on. Execute rights on the old wildcard resources then become the
 * execute-all-reports system permission. The plugin map is stored before the permission step, so a
 * failure while parsing permissions does not undo it.
 */
package com.inet.report.plugins;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationMigrator;
import com.inet.lib.json.Json;
import com.inet.permissions.legacy.PermissionHolder;
import com.inet.permissions.legacy.SystemPermissionParser;
import com.inet.permissions.legacy.SystemPermissions;
import com.inet.permissions.url.legacy.OldPermissionUrlObject;
import com.inet.permissions.url.legacy.OldPermissionXMLUtils;

import java.util.Map;

/**
 * Configuration migrator included in the ReportingServerPlugin.
 */
class LegacyConfigurationMigrator implements ConfigurationMigrator {

    @Override
    public void migrate(Configuration config) {
        if (!isConfigured(config, ConfigKey.PLUGINS_ACTIVATED)) {
            // The map starts from the default JSON, so plugins that no legacy flag mentions keep
            // their default activation.
            Map<String, Boolean> map = (Map<String, Boolean>) new Json().fromJson(ConfigKey.PLUGINS_ACTIVATED.getDefault(), Map.class);

            // Legacy flags only override the default when they were set explicitly; a key that
            // holds only its default value is skipped.
            if (isConfigured(config, ConfigKey.ADHOC_ENABLED)) {
                map.put("adhoc", Boolean.valueOf(getConfigValue(config, ConfigKey.ADHOC_ENABLED)));
            }
            if (isConfigured(config, ConfigKey.REMOTEINTERFACE_ENABLED)) {
                map.put("remotegui", Boolean.valueOf(getConfigValue(config, ConfigKey.REMOTEINTERFACE_ENABLED)));
            }
            // One scheduler flag drives two plugin entries.
            if (isConfigured(config, ConfigKey.SCHEDULER_ACTIVATED)) {
                map.put("taskplanner", Boolean.valueOf(getConfigValue(config, ConfigKey.SCHEDULER_ACTIVATED)));
                map.put("taskplanner.reporting", Boolean.valueOf(getConfigValue(config, ConfigKey.SCHEDULER_ACTIVATED)));
            }

            // The login type uses its default value when unset. Internal and external both map to
            // the script authentication plugin; types not listed enable no authentication plugin.
            switch (getConfigValue(config, ConfigKey.PERMISSION_LOGINTYPE)) {
                case "ldap":
                    map.put("authentication.ldap", true);
                    break;
                case "database":
                    map.put("authentication.database", true);
                    break;
                case "internal":
                case "external":
                    map.put("authentication.script", true);
                    break;
                case "automatic":
                    // Automatic mode infers the backend from the login URL prefix, compared in
                    // lower case; any prefix other than ldap: or http: enables nothing.
                    String url = getConfigValue(config, ConfigKey.PERMISSION_LOGINURL).toLowerCase();
                    if (url.startsWith("ldap:")) {
                        map.put("authentication.ldap", true);
                    } else if (url.startsWith("http:")) {
                        map.put("authentication.script", true);
                    }
                    break;
            }

            config.put(ConfigKey.PLUGINS_ACTIVATED.getKey(), new Json().toJson(map));

            // migrate the execute rights of the old permission settings to the system permissions
            if (Boolean.parseBoolean(getConfigValue(config, ConfigKey.PERMISSION_ENABLED))) {
                try {
                    boolean changed = false;
                    String oldSystemPermissions = getConfigValue(config, ConfigKey.SYSTEMPERMISSIONS);
                    SystemPermissions systemPermissions = SystemPermissionParser.readPermissions(oldSystemPermissions);
                    OldPermissionUrlObject permissions = OldPermissionXMLUtils.read(getConfigValue(config, ConfigKey.PERMISSION));
                    for (String resource : permissions.getPatterns()) {

                        // there are old fixed names. :/
                        switch (resource) {
                            // Only these two pattern names counted as "all reports" in the old
                            // format, so only they are mapped to the global permission.
                            case "*.rpt":
                            case "*":
                                // 1 = execute right
                                for (String user : permissions.getUserNames(resource)) {
                                    // Bit 1 is the execute right. For example, a mask of 3 gives 3
                                    // & 1 = 1 and the permission is granted, while 2 gives 0 and
                                    // nothing is granted.
                                    if ((permissions.getUserPermission(resource, user) & 1) > 0) {
                                        systemPermissions.addPermission(new PermissionHolder(user, PermissionHolder.TYPE.USER), AbstractReportingServerPlugin.PERMISSION_EXECUTE_ALL_REPORTS);
                                        changed = true;
                                    }
                                }
                                for (String role : permissions.getRoleNames(resource)) {
                                    if ((permissions.getRolePermission(resource, role) & 1) > 0) {
                                        systemPermissions.addPermission(new PermissionHolder(role, PermissionHolder.TYPE.ROLE), AbstractReportingServerPlugin.PERMISSION_EXECUTE_ALL_REPORTS);
                                        changed = true;
                                    }
                                }
                                break;
                        }
                    }
                    // The permissions are only rewritten when at least one grant was added. The
                    // old text is passed in alongside the changed permissions.
                    if (changed) {
                        String newSystemPermissions = SystemPermissionParser.writePermissions(systemPermissions, oldSystemPermissions);
                        config.put(ConfigKey.SYSTEMPERMISSIONS.getKey(), newSystemPermissions);
                    }
                } catch(Exception ignore) {
                    // system permissions cannot be parsed, nothing done
                }
            }
        }
    }

    /**
     * True only when the key is set explicitly; the default value does not count.
     */
    private static boolean isConfigured(Configuration config, ConfigKey key) {
        return config.get(key.getKey()) != null;
    }

    /**
     * Returns the explicit value, or the key's default when it is unset.
     */
    private static String getConfigValue(Configuration config, ConfigKey key) {
        return config.get(key.getKey(), key.getDefault());
    }

}
