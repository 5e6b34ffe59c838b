// Stand-in for the host platform: the values of the configuration form being edited.
package com.inet.config.structure.provider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.inet.config.Configuration;

/**
 * The values of the configuration form: values entered in the form take precedence over the values stored in the
 * configuration being edited.
 */
public class ConfigStructureSettings {

    private final Configuration config;

    private final Locale locale;

    private final Map<String, String> formValues = new HashMap<>();

    /**
     * @param config the configuration being edited
     * @param locale the language of the form
     */
    public ConfigStructureSettings( Configuration config, Locale locale ) {
        this.config = config;
        this.locale = locale;
    }

    /**
     * Sets a value entered in the form.
     * @param key the key of the property
     * @param value the value, or null to remove the entered value
     */
    public void setValue( String key, String value ) {
        if( value == null ) {
            formValues.remove( key );
        } else {
            formValues.put( key, value );
        }
    }

    /**
     * @param key the key of a property
     * @return the value entered in the form, else the value stored in the configuration, else null
     */
    public String getValue( String key ) {
        String value = formValues.get( key );
        return value != null ? value : config.get( key );
    }

    /**
     * @return the language of the form
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @return the configuration being edited
     */
    public Configuration getConfiguration() {
        return config;
    }
}
