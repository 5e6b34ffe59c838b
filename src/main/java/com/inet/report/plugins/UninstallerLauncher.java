/*
 * Starts the uninstaller from the command line. It first makes the wanted configuration current:
 * either one named in the clearreports.config system property and allowed by a writable scope, or
 * else the proposed default. Then it runs the framework Uninstaller with the reporting plugin and
 * logo, and ends the JVM.
 */
package com.inet.report.plugins;

import com.inet.annotations.InternalApi;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.setup.ConfigInfo;
import com.inet.config.setup.ConfigurationApplicabilityChecker;
import com.inet.config.setup.FullConfigurationNameParser;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.uninstall.Uninstaller;

import java.net.URL;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.IntPredicate;

/**
 * Entry point of the uninstaller.
 */
@InternalApi
public class UninstallerLauncher {

    public static void main(String[] args) {
        // The configuration has to be chosen before the Uninstaller is built, because uninstalling
        // works on the current configuration.
        selectConfiguration();
        // The anonymous subclass removes the working directory, resolved to an absolute path, as
        // the install directory.
        Uninstaller uninstaller = new Uninstaller(args, new ClearReportsApplicationDescription().getApplicationName(), ServerPluginManager.getInstance()) {

            @Override
            protected void removeAllFilesFromInstallDir() {
                // remove all remaining files from the current working directory
                removeFileOrDir(Paths.get("").toAbsolutePath());
            }

        };

        URL logo = UninstallerLauncher.class.getClassLoader().getResource("com/inet/report/images/crlogo.png");
        URL icon = null;

        // No icon is passed; only the logo is supplied.
        uninstaller.uninstall(new ReportingServerPlugin(), logo, icon);
        // Exits explicitly so that no lingering non-daemon threads keep the JVM running after
        // uninstalling.
        System.exit(0);
    }

    private static void selectConfiguration() {
        // A configuration is only accepted if its scope is writable.
        IntPredicate predicate = scope -> ConfigurationManager.isWriteable(scope);

        String configFromCommand = System.getProperty("clearreports.config");
        Optional<ConfigInfo> config = new ConfigurationApplicabilityChecker(new FullConfigurationNameParser()).parseIfCanRunWithThatConfig(configFromCommand, predicate);

        if (config.isPresent()) {
            ConfigInfo configInfo = config.get();
            activateConfiguration(configInfo.scope(), configInfo.name());
        } else {
            // If the property is missing or not usable, the default proposal is tried; if that
            // also yields nothing, the current configuration stays in place.
            Optional<ConfigInfo> optionalDefaultConfiguration = new CRDefaultConfigurationProposer().proposeDefaultConfigurationToUninstall();
            optionalDefaultConfiguration.ifPresent(info -> activateConfiguration(info.scope(), info.name()));
        }
    }

    private static void activateConfiguration(int scope, String configuration) {
        ConfigurationManager configManager = ConfigurationManager.getInstance();
        Configuration config = configManager.get(scope, configuration);
        // Switches only when the configuration exists and differs from the current one, which
        // avoids a needless setCurrent.
        if (config != null && !configManager.getCurrent().equals(config)) {
            configManager.setCurrent(config);
        }
    }
}
