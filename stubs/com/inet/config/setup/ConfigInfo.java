// Stand-in for the host platform: names a configuration by scope and name.
package com.inet.config.setup;

/**
 * A configuration, named by its scope and name.
 * @param scope the scope, e.g. {@link com.inet.config.ConfigurationManager#SCOPE_USER}
 * @param name the name of the configuration
 */
public record ConfigInfo( int scope, String name ) {
}
