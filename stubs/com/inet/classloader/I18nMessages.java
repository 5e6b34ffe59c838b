// Stand-in for the host platform: the translated messages of a resource bundle.
package com.inet.classloader;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * A resource bundle found through the class loader of a context.
 */
public class I18nMessages {

    private final String bundleName;

    private final ClassLoader loader;

    /**
     * @param bundleName the bundle, as a dotted name or a slash path
     * @param context an object whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Object context ) {
        this( bundleName, context.getClass() );
    }

    /**
     * @param bundleName the bundle, as a dotted name or a slash path
     * @param context a class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> context ) {
        this.bundleName = bundleName.replace( '/', '.' );
        this.loader = context.getClassLoader();
    }

    /**
     * @param locale the locale
     * @return every message of the bundle by key, sorted by key
     */
    public TreeMap<String, String> getMessages( Locale locale ) {
        ResourceBundle bundle = ResourceBundle.getBundle( bundleName, locale, loader );
        TreeMap<String, String> messages = new TreeMap<>();
        for( String key : bundle.keySet() ) {
            messages.put( key, bundle.getString( key ) );
        }
        return messages;
    }
}
