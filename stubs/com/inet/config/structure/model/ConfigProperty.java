// Stand-in for the host platform: one row (property) of the configuration form.
package com.inet.config.structure.model;

import java.util.List;

/**
 * A property of the configuration form: a value shown or edited in a row of a property group. Two properties are
 * equal if they have the same key; they sort by sort priority, then by key.
 */
public class ConfigProperty implements Comparable<ConfigProperty> {

    private final int sort;

    private final String key;

    private final String type;

    private final String label;

    private final String value;

    private final List<LocalizedKey> values;

    /**
     * @param sort the sort priority inside its group
     * @param key the key of the property
     * @param type the kind of row, e.g. "KeyLabel", "Select", "Hidden"
     * @param label the label shown, or null for none
     * @param value the current value
     * @param values the values to choose from, or null
     * @param description a longer description for the host's form, or null; this stand-in does not keep it
     */
    public ConfigProperty( int sort, String key, String type, String label, String value, List<LocalizedKey> values, String description ) {
        this.sort = sort;
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
        this.values = values;
    }

    /**
     * @return the sort priority
     */
    public int getSort() {
        return sort;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the kind of row
     */
    public String getType() {
        return type;
    }

    /**
     * @return the label or null
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the current value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the values to choose from, or null
     */
    public List<LocalizedKey> getValues() {
        return values;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ConfigProperty && key.equals( ((ConfigProperty)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public int compareTo( ConfigProperty other ) {
        int diff = Integer.compare( sort, other.sort );
        return diff != 0 ? diff : key.compareTo( other.key );
    }
}
