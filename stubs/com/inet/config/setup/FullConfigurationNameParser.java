// Stand-in for the host platform: reads a full configuration name.
package com.inet.config.setup;

import java.util.Optional;

import com.inet.config.ConfigurationManager;

/**
 * Parses a full configuration name of the form "&lt;scope name&gt;/&lt;configuration name&gt;", e.g. "User/Default".
 */
public class FullConfigurationNameParser {

    /**
     * @param fullName the full name, or null
     * @return the scope and name; empty for null, a text without slash, an empty name or an unknown scope name
     */
    public Optional<ConfigInfo> parse( String fullName ) {
        int slash = fullName == null ? -1 : fullName.indexOf( '/' );
        if( slash < 0 || slash == fullName.length() - 1 ) {
            return Optional.empty();
        }
        int scope = ConfigurationManager.getScope( fullName.substring( 0, slash ) );
        return scope < 0 ? Optional.empty() : Optional.of( new ConfigInfo( scope, fullName.substring( slash + 1 ) ) );
    }
}
