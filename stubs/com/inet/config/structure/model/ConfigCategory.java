// Stand-in for the host platform: a category (page) of the configuration.
package com.inet.config.structure.model;

/**
 * A category of the configuration: one page of the form.
 */
public class ConfigCategory extends ConfigStructureEntry {

    /**
     * @param sort the sort priority
     * @param key the key
     * @param label the label shown, or null
     */
    public ConfigCategory( int sort, String key, String label ) {
        super( sort, key, label );
    }
}
