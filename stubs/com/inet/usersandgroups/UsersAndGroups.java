// Stand-in for the host platform: the users and groups module.
package com.inet.usersandgroups;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;

/**
 * The users and groups module and its system permission.
 */
public class UsersAndGroups {

    /**
     * The permission to manage users and groups.
     */
    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER = SystemPermissionManager.add( "usersandgroupsmanager", null, null, 9200, false,
                                                                                                      UsersAndGroups.class );

    private UsersAndGroups() {
    }
}
