// Stand-in for the host platform: hands out the loggers.
package com.inet.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link Logger} per name.
 */
public class LogManager {

    private static final Map<String, Logger> LOGGERS = new HashMap<>();

    private LogManager() {
    }

    /**
     * @return the logger "Config" of the configuration
     */
    public static Logger getConfigLogger() {
        return getLogger( "Config" );
    }

    /**
     * @param name the name
     * @return the logger of that name, created if absent
     */
    static synchronized Logger getLogger( String name ) {
        return LOGGERS.computeIfAbsent( name, Logger::new );
    }
}
