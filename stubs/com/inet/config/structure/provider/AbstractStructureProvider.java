// Stand-in for the host platform: base class of the configuration form contributors.
package com.inet.config.structure.provider;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.LocalizedKey;

/**
 * Base of the structure providers, with the translation of labels and the building of select rows.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider {

    private static volatile boolean designer;

    /**
     * @return true if the configuration runs inside the designer application
     */
    public static boolean isDesigner() {
        return designer;
    }

    /**
     * Set by the host when it is the designer application.
     * @param isDesigner true inside the designer
     */
    public static void setDesigner( boolean isDesigner ) {
        designer = isDesigner;
    }

    /**
     * Looks a text up in the bundle "&lt;package of the provider&gt;.i18n.ConfigStructure", in the language of the form.
     * @param settings the form values, for the language
     * @param key the key of the text
     * @return the text, or the key itself if the bundle or the key is missing
     */
    protected String translate( ConfigStructureSettings settings, String key ) {
        try {
            String bundle = getClass().getPackageName() + ".i18n.ConfigStructure";
            return ResourceBundle.getBundle( bundle, settings.getLocale(), getClass().getClassLoader() ).getString( key );
        } catch( MissingResourceException e ) {
            return key;
        }
    }

    /**
     * Adds a select row after the rows already in the set: its sort priority is 100 times the set's size.
     * @param properties the set to add to
     * @param key the key of the property, also the key of its label
     * @param defaultValue the value if the form and the configuration hold none
     * @param type the kind of row, or null for "Select"
     * @param settings the current form values
     * @param values the values to choose from
     */
    protected void addSelectTo( Set<ConfigProperty> properties, String key, String defaultValue, String type, ConfigStructureSettings settings,
                                List<LocalizedKey> values ) {
        String value = settings.getValue( key );
        properties.add( new ConfigProperty( 100 * properties.size(), key, type != null ? type : "Select", translate( settings, key ),
                                            value != null ? value : defaultValue, values, null ) );
    }
}
