// Stand-in for the host platform: the registry of the system permissions.
package com.inet.permissions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the system permissions that the plug-ins add, one instance per key.
 */
public class SystemPermissionManager {

    private static final Map<String, Permission> PERMISSIONS = new HashMap<>();

    private SystemPermissionManager() {
    }

    /**
     * Adds a system permission, or returns the one already added under the key.
     * @param key the key of the permission
     * @param category the key of its category, or null; not kept by this stand-in
     * @param parent the permission it belongs under, or null; not kept by this stand-in
     * @param sort the sort priority; not kept by this stand-in
     * @param defaultGranted whether users hold it without a grant; not kept by this stand-in
     * @param context the class whose loader finds the labels; not kept by this stand-in
     * @return the permission of the key
     */
    public static synchronized Permission add( String key, String category, Permission parent, int sort, boolean defaultGranted, Class<?> context ) {
        return PERMISSIONS.computeIfAbsent( key, k -> new Permission( k ) );
    }

    /**
     * @param key the key of a permission
     * @return the permission added under the key, or null
     */
    public static synchronized Permission get( String key ) {
        return PERMISSIONS.get( key );
    }
}
