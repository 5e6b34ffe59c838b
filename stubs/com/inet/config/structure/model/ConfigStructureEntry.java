// Stand-in for the host platform: the common part of the groups, categories and property groups of the configuration.
package com.inet.config.structure.model;

/**
 * An entry of the configuration structure with a sort priority, a key and a label. Two entries of one class are equal
 * if they have the same key; they sort by sort priority, then by key.
 */
public abstract class ConfigStructureEntry implements Comparable<ConfigStructureEntry> {

    private final int sort;

    private final String key;

    private final String label;

    /**
     * @param sort the sort priority
     * @param key the key
     * @param label the label shown, or null
     */
    protected ConfigStructureEntry( int sort, String key, String label ) {
        this.sort = sort;
        this.key = key;
        this.label = label;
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
     * @return the label or null
     */
    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj != null && obj.getClass() == getClass() && key.equals( ((ConfigStructureEntry)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public int compareTo( ConfigStructureEntry other ) {
        int diff = Integer.compare( sort, other.sort );
        return diff != 0 ? diff : key.compareTo( other.key );
    }
}
