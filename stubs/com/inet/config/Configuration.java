// Stand-in for the host platform: one named set of settings.
package com.inet.config;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A configuration: key/value texts, stored in a node of the user preferences so that a later run finds them.
 * Keys are at most {@link Preferences#MAX_KEY_LENGTH} characters, values at most {@link Preferences#MAX_VALUE_LENGTH}.
 */
public class Configuration {

    private final int scope;

    private final String name;

    private final Preferences node;

    /**
     * @param scope the scope, e.g. {@link ConfigurationManager#SCOPE_USER}
     * @param name the name
     * @param node the preferences node that stores the values
     */
    Configuration( int scope, String name, Preferences node ) {
        this.scope = scope;
        this.name = name;
        this.node = node;
    }

    /**
     * @param key the key
     * @return the stored value, or null if none is stored
     */
    public String get( String key ) {
        return node.get( key, null );
    }

    /**
     * @param key the key
     * @param def the value to return if none is stored
     * @return the stored value, or def
     */
    public String get( String key, String def ) {
        String value = get( key );
        return value != null ? value : def;
    }

    /**
     * Stores a value and saves it at once. If this is the current configuration, the {@link ConfigValue}s of the key
     * follow the new value.
     * @param key the key
     * @param value the value, or null to remove it
     * @throws IllegalStateException if the value cannot be saved
     */
    public void put( String key, String value ) {
        if( value == null ) {
            node.remove( key );
        } else {
            node.put( key, value );
        }
        flush( node );
        ConfigurationManager.getInstance().valueChanged( this, key );
    }

    /**
     * @return the scope
     */
    public int getScope() {
        return scope;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Writes a preferences node to its store.
     * @param node the node
     * @throws IllegalStateException if the store fails
     */
    static void flush( Preferences node ) {
        try {
            node.flush();
        } catch( BackingStoreException e ) {
            throw new IllegalStateException( "Configuration could not be saved: " + node.absolutePath(), e );
        }
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof Configuration && ((Configuration)obj).scope == scope && ((Configuration)obj).name.equals( name );
    }

    @Override
    public int hashCode() {
        return scope * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return ConfigurationManager.getScopeName( scope ) + "/" + name;
    }
}
