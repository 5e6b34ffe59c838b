package com.inet.report.permissions;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.error.BaseErrorCode;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.url.FilePermissions;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.permissions.url.PluginPermissionChecker;
import com.inet.permissions.url.URLPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.report.plugins.AbstractReportingServerPlugin;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * This class is a Wrapper for the PermissionManager. It generates some local variables for fast access to depending objects.
 */
public class PermissionChecker {

    /**
     * Created eagerly when the class loads; the static check methods below delegate to this single
     * instance.
     */
    private static PermissionChecker instance = new PermissionChecker();

    private static final ConfigValue<Boolean> systemPermissionEnabled = new ConfigValue<>(ConfigKey.SYSTEMPERMISSION_ENABLED);

    /**
     * Fetched once, when the class is initialised. Each entry can grant execution on its own.
     */
    private static final List<PluginPermissionChecker> pluginPermissionCheckers = ServerPluginManager.getInstance().get(PluginPermissionChecker.class);

    private PermissionChecker() {
    }

    /**
     * Get the current instance.
     *
     * @return the instance
     */
    public static PermissionChecker getInstance() {
        return instance;
    }

    /**
     * Check if we can access the folder of the url.
     *
     * @param url the url to test.
     * @throws AccessDeniedException if the access is denied.
     */
    public static void checkReportLocation(URL url) throws AccessDeniedException {
        instance.checkReportLocationPermission(url);
    }

    /**
     * Check if we can access the folder of the url.
     *
     * @param url the url to test.
     * @throws AccessDeniedException if the access is denied.
     */
    public void checkReportLocationPermission(URL url) throws AccessDeniedException {
        // Administrators skip the location check. A missing account (not logged in) gets no
        // bypass.
        UserAccount proxy = UserManager.getInstance().getCurrentUserAccount();
        if (proxy != null && proxy.getAccountType() == UserAccountType.Administrator) {
            return;
        }
        URLPermissionChecker.checkReportLocation(url);
    }

    /**
     * Check if we can execute an report from the url.
     *
     * @param url the url to test.
     * @throws AccessDeniedException if the access is denied.
     */
    public static void checkExecuteRight(URL url) throws AccessDeniedException {
        instance.checkExecutePermission(url);
    }

    /**
     * Check if we can execute an report from the url.
     *
     * @param url the url to test.
     * @throws AccessDeniedException if the access is denied.
     */
    public void checkExecutePermission(URL url) throws AccessDeniedException {
        UserAccount proxy = UserManager.getInstance().getCurrentUserAccount();
        if (proxy != null && proxy.getAccountType() == UserAccountType.Administrator) {
            return;
        }
        // Non-administrators always pass the location check first, even when system permissions
        // are disabled.
        checkReportLocation(url);

        // With system permissions disabled, passing the location check is enough to execute.
        if (!systemPermissionEnabled.get().booleanValue()) {
            return;
        }

        // A plugin checker returning true grants execution. False only means it did not grant, so
        // checking goes on.
        for (PluginPermissionChecker pluginPermissionChecker : pluginPermissionCheckers) {
            if (pluginPermissionChecker.checkExecutePermission(url)) {
                return;
            }
        }

        // The name is the last path segment, e.g. "/reports/sales.rpt" gives "sales.rpt". It is
        // used only for the extension test below.
        String reportName;
        if (url.getProtocol().equals("file")) { //$NON-NLS-1$
            File file = new File(url.getPath());
            reportName = file.getName();
            try {
                file.getCanonicalFile().toURL().toString();
            } catch (IOException e) {
                BaseUtils.printStackTrace(e);
            }
        } else {
            String strURL = url.toString();
            reportName = strURL.substring(strURL.lastIndexOf('/') + 1);
        }

        if (BaseUtils.isParanoid()) {
            BaseUtils.paranoid("Checking global permissions...");
        }

        // The global execute permission covers only names ending in .rpt or .dataview, compared
        // case-insensitively, so "Sales.RPT" qualifies. Other files fall through to the folder
        // permissions.
        if (SystemPermissionChecker.checkAccess(AbstractReportingServerPlugin.PERMISSION_EXECUTE_ALL_REPORTS)) {
            // Execute all report files access =======
            reportName = reportName.toLowerCase();
            if (reportName.endsWith(".rpt") || reportName.endsWith(".dataview")) { //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        if (BaseUtils.isParanoid()) {
            BaseUtils.paranoid("Checking folder permissions...");
        }
        // A failure to read folder permissions is logged and treated as no permission, so it ends
        // in denial.
        PermissionUrlObject permissionObj = null;
        try {
            permissionObj = FilePermissions.getPermission(url);
        } catch (Exception e) {
            BaseUtils.printStackTrace(e);
        }
        // 1 = execute right
        if (permissionObj != null && permissionObj.checkAccess(1)) {
            return;
        }

        // The error code says the user is not logged in when there is no current account,
        // otherwise access denied or file missing.
        if (BaseUtils.isParanoid()) {
            BaseUtils.paranoid("Access denied!");
        }
        // no permission found => throw error
        throw new AccessDeniedException(proxy == null ? BaseErrorCode.UserNotLoggedIn : BaseErrorCode.AccessDeniedOrFileNotExists, url);
    }

}
