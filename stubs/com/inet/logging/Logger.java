// Stand-in for the host platform: a named logger.
package com.inet.logging;

import java.util.logging.Level;

/**
 * A logger of the host, written to the java.util.logging logger of the same name.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    /**
     * @param name the name of the logger
     */
    Logger( String name ) {
        logger = java.util.logging.Logger.getLogger( name );
    }

    /**
     * Logs a warning.
     * @param msg the message
     */
    public void warn( String msg ) {
        logger.warning( msg );
    }

    /**
     * Logs a throwable as a warning.
     * @param th the throwable
     */
    public void warn( Throwable th ) {
        logger.log( Level.WARNING, String.valueOf( th ), th );
    }

    /**
     * Logs an information.
     * @param msg the message
     */
    public void info( String msg ) {
        logger.info( msg );
    }
}
