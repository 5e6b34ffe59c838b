// Stand-in for the host platform: the loggers that plug-ins add to the host.
package com.inet.logging;

/**
 * Adds the loggers of plug-ins.
 */
public class CoreLoggers {

    private CoreLoggers() {
    }

    /**
     * Creates the named loggers.
     * @param names the names
     */
    public static void addLoggers( String... names ) {
        for( String name : names ) {
            LogManager.getLogger( name );
        }
    }
}
