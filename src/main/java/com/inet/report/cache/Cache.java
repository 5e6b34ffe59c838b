package com.inet.report.cache;

import com.inet.plugin.ServerPluginManager;
import com.inet.report.PropertiesChecker;

/**
 * Access to the report cache's extensions.
 */
public class Cache {

    private Cache() {
    }

    /**
     * @return the registered properties checker, or null if there is none
     */
    public static PropertiesChecker getPropertiesChecker() {
        return ServerPluginManager.getInstance().getOptionalInstance( PropertiesChecker.class );
    }
}
