// Stand-in for the host platform: a value of the current configuration that follows its changes.
package com.inet.config;

import javax.annotation.Nullable;

/**
 * The value of a key in the current configuration, converted to the key's type. It follows changes of the key and
 * changes of the current configuration.
 * @param <T> the type of the value: Boolean, Integer, Double or String
 */
public class ConfigValue<T> {

    private final ConfigKey key;

    private T value;

    /**
     * Reads the value from the current configuration (the key's default if nothing is stored, or if the stored text
     * does not convert) and registers for changes.
     * @param key the key
     */
    public ConfigValue( ConfigKey key ) {
        this.key = key;
        ConfigurationManager manager = ConfigurationManager.getInstance();
        String text = manager.getCurrent().get( key.getKey(), key.getDefault() );
        try {
            setValue( text );
        } catch( IllegalArgumentException e ) {
            setValue( key.getDefault() );
        }
        manager.addValue( this );
    }

    /**
     * @return the key
     */
    ConfigKey getKey() {
        return key;
    }

    /**
     * Sets the value from its text.
     * @param value the text, or null
     * @throws IllegalArgumentException if the text does not convert to the key's type
     */
    @SuppressWarnings( "unchecked" )
    protected void setValue( @Nullable String value ) throws IllegalArgumentException {
        Object converted = value;
        Class<?> type = key.getType();
        if( value != null ) {
            if( type == Boolean.class ) {
                if( !value.equalsIgnoreCase( "true" ) && !value.equalsIgnoreCase( "false" ) ) {
                    throw new IllegalArgumentException( "Not a boolean for " + key + ": " + value );
                }
                converted = Boolean.valueOf( value );
            } else if( type == Integer.class ) {
                converted = Integer.valueOf( value.trim() );
            } else if( type == Double.class ) {
                converted = Double.valueOf( value.trim() );
            }
        }
        this.value = (T)converted;
    }

    /**
     * @return the value, null if neither a value nor a default exists
     */
    public T get() {
        return value;
    }
}
