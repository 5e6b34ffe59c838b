// Stand-in for the host platform: the system permissions granted to users and roles.
package com.inet.permissions.legacy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.inet.permissions.Permission;

/**
 * The system permissions granted to each user and role, in the order the holders were added.
 */
public class SystemPermissions {

    private final Map<PermissionHolder, Set<Permission>> grants = new LinkedHashMap<>();

    /**
     * Grants a permission.
     * @param holder the user or role
     * @param permission the permission
     */
    public void addPermission( PermissionHolder holder, Permission permission ) {
        holderPermissions( holder ).add( permission );
    }

    /**
     * @param holder a user or role
     * @return the permissions granted to it, empty if none
     */
    public Set<Permission> getPermissions( PermissionHolder holder ) {
        return Collections.unmodifiableSet( grants.getOrDefault( holder, Collections.emptySet() ) );
    }

    /**
     * @param holder a user or role
     * @return the modifiable permissions of the holder, which is added when it is new
     */
    Set<Permission> holderPermissions( PermissionHolder holder ) {
        return grants.computeIfAbsent( holder, h -> new LinkedHashSet<>() );
    }

    /**
     * @return the holders in the order they were added
     */
    Set<PermissionHolder> getHolders() {
        return grants.keySet();
    }
}
