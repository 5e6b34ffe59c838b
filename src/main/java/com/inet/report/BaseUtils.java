package com.inet.report;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging and small text helpers of the reporting code.
 */
public class BaseUtils {

    private static final Logger LOGGER = Logger.getLogger( "Reporting" );

    private static String version;

    private BaseUtils() {
    }

    /**
     * @return the version of this build, e.g. "18.0"
     */
    public static synchronized String getVersion() {
        if( version == null ) {
            Properties props = new Properties();
            try( InputStream in = BaseUtils.class.getResourceAsStream( "version.properties" ) ) {
                if( in != null ) {
                    props.load( in );
                }
            } catch( IOException e ) {
                error( e );
            }
            version = props.getProperty( "version", "0.0" );
        }
        return version;
    }

    /**
     * Logs an error.
     * @param th the error
     */
    public static void error( Throwable th ) {
        LOGGER.log( Level.SEVERE, String.valueOf( th ), th );
    }

    /**
     * Logs an error message.
     * @param msg the message
     */
    public static void error( String msg ) {
        LOGGER.severe( msg );
    }

    /**
     * Logs the stack trace of a throwable at the debug level.
     * @param th the throwable
     */
    public static void printStackTrace( Throwable th ) {
        LOGGER.log( Level.FINE, String.valueOf( th ), th );
    }

    /**
     * Logs an information.
     * @param msg the message
     */
    public static void info( String msg ) {
        LOGGER.info( msg );
    }

    /**
     * @return true if debug messages are logged
     */
    public static boolean isDebug() {
        return LOGGER.isLoggable( Level.FINE );
    }

    /**
     * Logs a debug message.
     * @param msg the message
     */
    public static void debug( String msg ) {
        LOGGER.fine( msg );
    }

    /**
     * @return true if the most detailed messages are logged
     */
    public static boolean isParanoid() {
        return LOGGER.isLoggable( Level.FINEST );
    }

    /**
     * Logs a message at the most detailed level.
     * @param msg the message
     */
    public static void paranoid( String msg ) {
        LOGGER.finest( msg );
    }

    /**
     * @param data UTF-8 bytes
     * @return the text
     */
    public static String getStringUTF8( byte[] data ) {
        return new String( data, StandardCharsets.UTF_8 );
    }

    /**
     * @param text a text
     * @return its UTF-8 bytes
     */
    public static byte[] getBytes( String text ) {
        return text.getBytes( StandardCharsets.UTF_8 );
    }
}
