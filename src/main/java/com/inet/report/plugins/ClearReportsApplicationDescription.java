/*
 * Supplies the application's identity to the plugin framework, registered by ReportingServerPlugin
 * and also created directly by the uninstaller for its name. It turns parsed license fields into a
 * LicenseInfo and builds trial-license request parameters, with Docker installs handled
 * differently. It also provides remote GUI branding and module order, and derives a default job
 * count from the machine. The version is read once at construction, so getVersion and the trial
 * URL always report the same value.
 */
package com.inet.report.plugins;

import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.config.ModulePriority;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.lib.util.EncodingFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.RemoteGuiInformation;
import com.inet.report.BaseUtils;
import com.inet.report.i18n.Msg;
import com.inet.shared.utils.Version;

import java.net.InetAddress;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Description of data specific to ClearReports
 */
class ClearReportsApplicationDescription implements ApplicationDescription {

    /**
     * Parsed once from BaseUtils.getVersion(); its major number is put into the trial license URL.
     */
    @Nonnull
    private final Version version;


    ClearReportsApplicationDescription() {
        version = new Version(BaseUtils.getVersion());
    }

    @Override
    @Nonnull
    public Version getVersion() {
        return version;
    }

    @Override
    @Nonnull
    public String getApplicationName() {
        return "Clear Reports";
    }

    @Override
    @Nonnull
    public LicenseInfo validate(Map<String, String> parsedLicenseInfo) {
        // The display name may hold a MessageFormat placeholder, which is filled with the
        // localized expiry date.
        String displayName = parsedLicenseInfo.get("displayname");
        String expirationDateText = parsedLicenseInfo.get("expires");
        if (expirationDateText != null) {
            DateFormat df = DateFormat.getDateInstance();
            // Date.valueOf expects the yyyy-[m]m-[d]d form and throws IllegalArgumentException for
            // any other text; DateFormat then renders it in the default locale.
            String validDate = df.format(Date.valueOf(expirationDateText));
            if (displayName != null) {
                displayName = MessageFormat.format(displayName, validDate);
            }
        }
        String licensee = parsedLicenseInfo.get("licensee");
        String error = parsedLicenseInfo.get("error");
        // On Docker, a license without its own error that has the second byte-built key but lacks
        // the first gets the LicenseNotForDocker message. An existing error is kept and is never
        // overwritten.
        if (error == null && CoreSystemStructureProvider.isDocker()
            && parsedLicenseInfo.get(new String(new byte[]{100, 111, 109, 97, 105, 110})) == null
            && parsedLicenseInfo.get(new String(new byte[]{105, 112})) != null) {
            error = Msg.getMsg("LicenseNotForDocker");
        }

        return new LicenseInfo(displayName, licensee, error, parsedLicenseInfo);
    }

    @Override
    public void appendTrialLicenseParameters(@Nonnull StringBuilder url, @Nonnull ConfigStructureSettings cfs) {
        String licenseSelect = cfs.getValue("license.generateTrial.select");
        // Docker overrides whatever the user selected.
        if (CoreSystemStructureProvider.isDocker()) { // docker installations always request a domain license
            licenseSelect = "license.generateTrial.domain";
        }
        String type = "Standard";
        // A missing selection yields Plus, while an unknown non-null value falls back to Standard;
        // for example "license.generateTrial.plus" appends "&type=Plus".
        if (licenseSelect != null) {
            switch (licenseSelect) {
                case "license.generateTrial.standard":
                    type = "Standard";
                    break;
                case "license.generateTrial.plus":
                    type = "Plus";
                    break;
                case "license.generateTrial.domain":
                    type = "Domain";
                    break;
                default:
                    type = "Standard";
                    break;
            }
        } else {
            type = "Plus";
        }
        url.append("&type=").append(type);
    }

    @Override
    public String getTrialLicenseBrowserURL() {
        InetAddress[] allIPs = ConfigurationManager.getInstance().getAvailableIPAddresses();
        // Only the first available address is sent; with no addresses an empty string is encoded.
        String ip = allIPs.length == 0 ? "" : allIPs[0].getHostAddress(); // default value
        return "https://www.vendor.example/products/clear-reports/trial-license-request?type=Plus&version=" + version.getMajor() + "&ip=" + EncodingFunctions.encodeUrlParameter(ip) + "&os=" + EncodingFunctions.encodeUrlParameter(System.getProperty("os.name"));
    }

    @Override
    public String getDefaultSupportAddress() {
        return "support@vendor.example";
    }

    @Override
    public int getDefaultPort() {
        return 9000;
    }

    @Override
    public boolean supportsMultipleConfigurations() {
        return true;
    }

    @Override
    public RemoteGuiInformation getRemoteGuiInformation() {
        ModulePriority modulePriority = new ModulePriority();
        ArrayList<String> priorityModules = new ArrayList<>();
        ArrayList<String> otherModules = new ArrayList<>();

        // Recovery mode puts maintenance-related modules first; the single empty entry in
        // otherModules is kept the same in both branches.
        if (ConfigurationManager.isRecoveryMode()) {
            priorityModules.add("/configmanager");
            priorityModules.add("/maintenance");
            priorityModules.add("/datasource");
            otherModules.add("");
        } else {
            priorityModules.add("/remotedesigner");
            priorityModules.add("/adhoc");
            priorityModules.add("/repositorybrowser");
            otherModules.add("");
        }

        modulePriority.setPriorityModules(priorityModules);
        modulePriority.setOtherModules(otherModules);

        RemoteGuiInformation rgi = new RemoteGuiInformation(modulePriority, getApplicationName());
        // getResource returns null if an image is not on the classpath, so the setters may receive
        // null.
        rgi.setLogoURL(getClass().getResource("/com/inet/report/images/crlogo.png"));
        rgi.setAuthenticationIconURL(getClass().getResource("/com/inet/report/images/crauthentication.png"));
        rgi.setFaviconURL(getClass().getResource("/com/inet/report/images/favicon.ico"));
        rgi.setFavIcnsURL(getClass().getResource("/com/inet/report/images/favicon.icns"));
        return rgi;
    }

    @Override
    public int getDefaultNumberOfJobs() {
        Runtime runtime = Runtime.getRuntime();
        // Memory counts one job per 100 MB of the JVM's current total heap, capped by the
        // processor count. For example, 16 processors and 2048 MB give min(16, 20) = 16, while 8
        // processors and 300 MB give min(8, 3) = 3, raised to the floor of 5.
        int defaultNumberOfJobs = Math.min(runtime.availableProcessors(), (int)(runtime.totalMemory() / 1024 / 1024 / 100));
        return Math.max(5, defaultNumberOfJobs);
    }
}
