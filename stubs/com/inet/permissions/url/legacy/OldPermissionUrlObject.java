// Stand-in for the host platform: the permissions of the old URL permission settings.
package com.inet.permissions.url.legacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old URL permissions: for each resource pattern, the users and roles with their permission masks (bit 1 is the
 * execute right).
 */
public class OldPermissionUrlObject {

    private final Map<String, Map<String, Integer>> users = new LinkedHashMap<>();

    private final Map<String, Map<String, Integer>> roles = new LinkedHashMap<>();

    /**
     * Adds a pattern, if it is new.
     * @param pattern the resource pattern
     */
    void addPattern( String pattern ) {
        users.computeIfAbsent( pattern, p -> new LinkedHashMap<>() );
        roles.computeIfAbsent( pattern, p -> new LinkedHashMap<>() );
    }

    /**
     * Sets the mask of a user or role for a pattern, adding the pattern if it is new.
     * @param pattern the resource pattern
     * @param name the name of the user or role
     * @param role true for a role, false for a user
     * @param mask the permission mask
     */
    void put( String pattern, String name, boolean role, int mask ) {
        addPattern( pattern );
        (role ? roles : users).get( pattern ).put( name, mask );
    }

    /**
     * @return the resource patterns in the order they were read
     */
    public List<String> getPatterns() {
        return new ArrayList<>( users.keySet() );
    }

    /**
     * @param pattern a resource pattern
     * @return the names of the users with a mask for the pattern
     */
    public List<String> getUserNames( String pattern ) {
        return new ArrayList<>( users.getOrDefault( pattern, Collections.emptyMap() ).keySet() );
    }

    /**
     * @param pattern a resource pattern
     * @return the names of the roles with a mask for the pattern
     */
    public List<String> getRoleNames( String pattern ) {
        return new ArrayList<>( roles.getOrDefault( pattern, Collections.emptyMap() ).keySet() );
    }

    /**
     * @param pattern a resource pattern
     * @param name the name of a user
     * @return the mask of the user of that name for the pattern, else 0
     */
    public int getUserPermission( String pattern, String name ) {
        return users.getOrDefault( pattern, Collections.emptyMap() ).getOrDefault( name, 0 );
    }

    /**
     * @param pattern a resource pattern
     * @param name the name of a role
     * @return the mask of the role of that name for the pattern, else 0
     */
    public int getRolePermission( String pattern, String name ) {
        return roles.getOrDefault( pattern, Collections.emptyMap() ).getOrDefault( name, 0 );
    }
}
