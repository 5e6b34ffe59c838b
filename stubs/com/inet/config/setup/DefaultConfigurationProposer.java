// Stand-in for the host platform: proposes the configuration to work on when none was named.
package com.inet.config.setup;

import java.util.Optional;

import com.inet.config.ConfigurationManager;

/**
 * Proposes the configuration of a default name.
 */
public class DefaultConfigurationProposer {

    private final String defaultConfigName;

    /**
     * @param defaultConfigName the name of the default configuration
     */
    public DefaultConfigurationProposer( String defaultConfigName ) {
        this.defaultConfigName = defaultConfigName;
    }

    /**
     * @return the first of the user and the system scope that is writable and holds a configuration of the default
     *         name, or empty if neither does
     */
    public Optional<ConfigInfo> proposeDefaultConfigurationToUninstall() {
        for( int scope : new int[] { ConfigurationManager.SCOPE_USER, ConfigurationManager.SCOPE_SYSTEM } ) {
            if( ConfigurationManager.isWriteable( scope ) && ConfigurationManager.getInstance().get( scope, defaultConfigName ) != null ) {
                return Optional.of( new ConfigInfo( scope, defaultConfigName ) );
            }
        }
        return Optional.empty();
    }
}
