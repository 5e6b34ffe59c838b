// Stand-in for the host platform: a group of categories in the configuration.
package com.inet.config.structure.model;

/**
 * A group of categories in the configuration, e.g. the system settings.
 */
public class ConfigGroup extends ConfigStructureEntry {

    /**
     * @param sort the sort priority
     * @param key the key
     * @param label the label shown, or null
     */
    public ConfigGroup( int sort, String key, String label ) {
        super( sort, key, label );
    }
}
