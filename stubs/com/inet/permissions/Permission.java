// Stand-in for the host platform: a system permission and the categories that group them.
package com.inet.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A permission that users and roles can be granted. Each key stands for one instance.
 */
public class Permission {

    private static final Map<String, Category> CATEGORIES = new LinkedHashMap<>();

    private final String key;

    /**
     * @param key the key of the permission
     */
    Permission( String key ) {
        this.key = key;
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
     * @return the key
     */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
