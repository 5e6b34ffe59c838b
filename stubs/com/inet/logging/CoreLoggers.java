// Stand-in for the host platform: the loggers that plug-ins add to the host.
package com.inet.logging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the loggers that plug-ins added.
 */
public class CoreLoggers {

    private static final Set<String> NAMES = new LinkedHashSet<>();

    private CoreLoggers() {
    }

    /**
     * Creates the named loggers.
     * @param names the names
     */
    public static synchronized void addLoggers( String... names ) {
        for( String name : names ) {
            LogManager.getLogger( name );
            NAMES.add( name );
        }
    }

    /**
     * @return the names of the added loggers, in the order they were added
     */
    public static synchronized Set<String> getLoggerNames() {
        return Collections.unmodifiableSet( new LinkedHashSet<>( NAMES ) );
    }
}
