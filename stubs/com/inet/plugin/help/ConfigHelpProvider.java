// Stand-in for the host platform: a help set of configuration pages.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * A help set whose pages lie in a resource folder of the plug-in.
 */
public class ConfigHelpProvider extends HelpProviderImpl {

    /**
     * @param resourceDir the resource folder of the pages
     * @param helpSetFile the file name of the help set
     * @param priority the sort priority
     * @param permission the needed permission or null
     */
    public ConfigHelpProvider( String resourceDir, String helpSetFile, int priority, Permission permission ) {
        super( resourceDir.substring( resourceDir.lastIndexOf( '/' ) + 1 ), helpSetFile, priority, permission );
    }
}
