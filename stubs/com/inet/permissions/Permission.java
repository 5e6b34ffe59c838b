// Stand-in for the host platform: a system permission and the categories that group them.
package com.inet.permissions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A permission that users and roles can be granted. Each key stands for one instance.
 */
public class Permission {

    private static final Map<String, Category> CATEGORIES = new LinkedHashMap<>();

    private final String key;

    private final String category;

    private final int sortPriority;

    /**
     * @param key the key of the permission
     * @param category the key of its category, or null
     * @param sortPriority the sort priority
     */
    Permission( String key, String category, int sortPriority ) {
        this.key = key;
        this.category = category;
        this.sortPriority = sortPriority;
    }

    /**
     * A group of permissions, shown with a label from its bundle.
     * @param key the key
     * @param sortPriority the sort priority
     * @param bundle the name of the bundle with the labels
     */
    public record Category( String key, int sortPriority, String bundle ) {
    }

    /**
     * Creates a permission category, if it does not exist yet.
     * @param key the key
     * @param sortPriority the sort priority
     * @param bundle the name of the bundle with the labels
     * @param context the class whose class loader finds the bundle
     * @return the category
     */
    public static synchronized Category createCategory( String key, int sortPriority, String bundle, Class<?> context ) {
        return CATEGORIES.computeIfAbsent( key, k -> new Category( k, sortPriority, bundle ) );
    }

    /**
     * @return the categories by key
     */
    public static synchronized Map<String, Category> getCategories() {
        return Collections.unmodifiableMap( new LinkedHashMap<>( CATEGORIES ) );
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the key of the category or null
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return the sort priority
     */
    public int getSortPriority() {
        return sortPriority;
    }

    @Override
    public String toString() {
        return key;
    }
}
