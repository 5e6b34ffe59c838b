// Stand-in for the host platform: a step that brings old configurations up to date.
package com.inet.config;

/**
 * Migrates the settings of a configuration. The {@link ConfigurationManager} runs each migrator once on each
 * configuration before it hands the configuration out.
 */
public interface ConfigurationMigrator {

    /**
     * Migrates the configuration.
     * @param config the configuration
     */
    void migrate( Configuration config );
}
