// Stand-in for the host platform: system facts and the trial licence request of the configuration form.
package com.inet.config.structure.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.logging.LogManager;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;

/**
 * Facts about the system for the licence pages, and the trial licence request. The request only builds the address
 * of the vendor's request page for the user to open in a browser; no licence key is fetched, made or stored here.
 */
public class CoreSystemStructureProvider {

    private static volatile String lastTrialRequestAddress;

    private CoreSystemStructureProvider() {
    }

    /**
     * @return true if the server runs in a Docker container: the system property "docker" if it is set, otherwise
     *         whether the file /.dockerenv exists
     */
    public static boolean isDocker() {
        String docker = System.getProperty( "docker" );
        return docker != null ? Boolean.parseBoolean( docker ) : Files.exists( Path.of( "/.dockerenv" ) );
    }

    /**
     * @return the canonical host name of this machine, or of the loopback address if this machine's name is unknown
     */
    public static String getPublicDomain() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch( UnknownHostException e ) {
            return InetAddress.getLoopbackAddress().getCanonicalHostName();
        }
    }

    /**
     * Builds the address of the trial licence request from the registered application description and the form
     * values, keeps it and logs it for the user to open in a browser.
     * @param settings the form values, e.g. the chosen licence type
     * @throws IllegalStateException if no application description is registered
     */
    public static void requestTrialLicense( ConfigStructureSettings settings ) {
        List<ApplicationDescription> descriptions = ServerPluginManager.getInstance().get( ApplicationDescription.class );
        if( descriptions.isEmpty() ) {
            throw new IllegalStateException( "No application description is registered." );
        }
        ApplicationDescription description = descriptions.get( 0 );
        StringBuilder url = new StringBuilder( description.getTrialLicenseBrowserURL() );
        description.appendTrialLicenseParameters( url, settings );
        lastTrialRequestAddress = url.toString();
        LogManager.getConfigLogger().info( "Open this address in a browser to request a trial license: " + lastTrialRequestAddress );
    }

    /**
     * @return the address built by the last trial licence request, or null if there was none
     */
    public static String getLastTrialRequestAddress() {
        return lastTrialRequestAddress;
    }
}
