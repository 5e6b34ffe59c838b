// Stand-in for the host platform: what an application tells the host about itself.
package com.inet.plugin;

import java.util.Map;

import com.inet.config.LicenseInfo;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.shared.utils.Version;

/**
 * The description of the application that runs on the host. A plug-in registers one with the
 * {@link ServerPluginManager}.
 */
public interface ApplicationDescription {

    /**
     * @return the version of the application
     */
    Version getVersion();

    /**
     * @return the name of the application
     */
    String getApplicationName();

    /**
     * Builds the license information from the attributes of a parsed key.
     * @param parsedLicenseInfo the attributes of the key
     * @return the license information
     */
    LicenseInfo validate( Map<String, String> parsedLicenseInfo );

    /**
     * Appends the application's parameters to the address of a trial license request.
     * @param url the address so far
     * @param settings the values of the configuration form
     */
    void appendTrialLicenseParameters( StringBuilder url, ConfigStructureSettings settings );

    /**
     * @return the address where a user requests a trial license in the browser
     */
    String getTrialLicenseBrowserURL();

    /**
     * @return the default support e-mail address
     */
    String getDefaultSupportAddress();

    /**
     * @return the default port of the server
     */
    int getDefaultPort();

    /**
     * @return true if the application can use more than one configuration
     */
    boolean supportsMultipleConfigurations();

    /**
     * @return the information for the remote interface
     */
    RemoteGuiInformation getRemoteGuiInformation();

    /**
     * @return the default number of jobs that run at the same time
     */
    int getDefaultNumberOfJobs();
}
