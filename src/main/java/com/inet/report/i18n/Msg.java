package com.inet.report.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The translated messages of the reporting code.
 */
public class Msg {

    private static final String BUNDLE = "com.inet.report.i18n.LanguageResources";

    private Msg() {
    }

    /**
     * Returns the message for a key with its placeholders filled in.
     * @param key the key
     * @param args the values of the placeholders {0}, {1}, ...
     * @return the message, or the key if the bundle has no such key
     */
    public static String getMsg( String key, Object... args ) {
        String text;
        try {
            text = ResourceBundle.getBundle( BUNDLE ).getString( key );
        } catch( MissingResourceException e ) {
            return key;
        }
        return args.length == 0 ? text : MessageFormat.format( text, args );
    }
}
