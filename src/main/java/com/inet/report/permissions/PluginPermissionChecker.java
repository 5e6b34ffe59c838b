package com.inet.report.permissions;

import java.net.URL;

/**
 * Extension that can allow report locations beyond the configured ones.
 */
public interface PluginPermissionChecker {

    /**
     * @param location the report location
     * @return true to allow the location; false leaves the decision to the other rules
     */
    boolean checkReportLocation( URL location );
}
