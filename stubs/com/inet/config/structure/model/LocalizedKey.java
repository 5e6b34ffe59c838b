// Stand-in for the host platform: a choosable value with its display text.
package com.inet.config.structure.model;

/**
 * A value that can be chosen in a select row, with the text shown for it.
 */
public class LocalizedKey {

    private final String key;

    private final String label;

    /**
     * @param key the value
     * @param label the text shown, or null to show the value itself
     */
    public LocalizedKey( String key, String label ) {
        this.key = key;
        this.label = label;
    }

    /**
     * @return the value
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the text shown, or null
     */
    public String getLabel() {
        return label;
    }
}
