// Stand-in for the host platform: a group of properties on a page of the configuration.
package com.inet.config.structure.model;

/**
 * A group of properties on one page of the configuration form.
 */
public class ConfigPropertyGroup extends ConfigStructureEntry {

    /**
     * Creates a group without a label.
     * @param sort the sort priority
     * @param key the key
     */
    public ConfigPropertyGroup( int sort, String key ) {
        this( sort, key, null );
    }

    /**
     * @param sort the sort priority
     * @param key the key
     * @param label the label shown, or null
     */
    public ConfigPropertyGroup( int sort, String key, String label ) {
        super( sort, key, label );
    }
}
