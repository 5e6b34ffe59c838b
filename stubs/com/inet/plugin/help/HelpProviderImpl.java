// Stand-in for the host platform: describes one help set of a plug-in.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * One help set, with its sort priority and the permission a user needs to see it (null for everybody).
 */
public class HelpProviderImpl {

    private final String id;

    private final String helpSetFile;

    private final int priority;

    private final Permission permission;

    /**
     * @param id the id of the help set, also the folder of its pages
     * @param priority the sort priority
     * @param permission the needed permission or null
     */
    public HelpProviderImpl( String id, int priority, Permission permission ) {
        this( id, id + ".hs", priority, permission );
    }

    /**
     * @param id the id of the help set, also the folder of its pages
     * @param helpSetFile the file name of the help set
     * @param priority the sort priority
     * @param permission the needed permission or null
     */
    public HelpProviderImpl( String id, String helpSetFile, int priority, Permission permission ) {
        this.id = id;
        this.helpSetFile = helpSetFile;
        this.priority = priority;
        this.permission = permission;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the help set file
     */
    public String getHelpSetFile() {
        return helpSetFile;
    }

    /**
     * @return the sort priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return the needed permission or null
     */
    public Permission getPermission() {
        return permission;
    }

    /**
     * Whether a page of this help set is shown.
     * @param page the page
     * @return true, every page is visible by default
     */
    public boolean isVisible( HelpPage page ) {
        return true;
    }
}
