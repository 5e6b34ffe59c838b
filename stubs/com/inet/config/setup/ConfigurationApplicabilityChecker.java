// Stand-in for the host platform: decides whether a named configuration can be used.
package com.inet.config.setup;

import java.util.Optional;
import java.util.function.IntPredicate;

/**
 * Parses a full configuration name and accepts it only if its scope passes a test.
 */
public class ConfigurationApplicabilityChecker {

    private final FullConfigurationNameParser parser;

    /**
     * @param parser the parser of full configuration names
     */
    public ConfigurationApplicabilityChecker( FullConfigurationNameParser parser ) {
        this.parser = parser;
    }

    /**
     * @param nullableName the full configuration name, or null
     * @param scopeTest the test the scope must pass, e.g. that it is writable
     * @return the scope and name; empty if the name is null or cannot be parsed or its scope fails the test
     */
    public Optional<ConfigInfo> parseIfCanRunWithThatConfig( String nullableName, IntPredicate scopeTest ) {
        return parser.parse( nullableName ).filter( info -> scopeTest.test( info.scope() ) );
    }
}
