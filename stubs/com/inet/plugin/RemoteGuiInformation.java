// Stand-in for the host platform: what the remote interface shows of an application.
package com.inet.plugin;

import java.net.URL;

import com.inet.config.ModulePriority;

/**
 * The module order, the name and the pictures of an application for the remote interface.
 */
public class RemoteGuiInformation {

    private final ModulePriority modulePriority;

    private final String appName;

    private URL logoURL;

    private URL authenticationIconURL;

    private URL faviconURL;

    private URL favIcnsURL;

    /**
     * @param modulePriority the order of the modules
     * @param appName the name of the application
     */
    public RemoteGuiInformation( ModulePriority modulePriority, String appName ) {
        this.modulePriority = modulePriority;
        this.appName = appName;
    }

    /**
     * @return the order of the modules
     */
    public ModulePriority getModulePriority() {
        return modulePriority;
    }

    /**
     * @return the name of the application
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return the logo, or null
     */
    public URL getLogoURL() {
        return logoURL;
    }

    /**
     * @param logoURL the logo
     */
    public void setLogoURL( URL logoURL ) {
        this.logoURL = logoURL;
    }

    /**
     * @return the icon of the login page, or null
     */
    public URL getAuthenticationIconURL() {
        return authenticationIconURL;
    }

    /**
     * @param authenticationIconURL the icon of the login page
     */
    public void setAuthenticationIconURL( URL authenticationIconURL ) {
        this.authenticationIconURL = authenticationIconURL;
    }

    /**
     * @return the favicon (.ico), or null
     */
    public URL getFaviconURL() {
        return faviconURL;
    }

    /**
     * @param faviconURL the favicon (.ico)
     */
    public void setFaviconURL( URL faviconURL ) {
        this.faviconURL = faviconURL;
    }

    /**
     * @return the icon set (.icns), or null
     */
    public URL getFavIcnsURL() {
        return favIcnsURL;
    }

    /**
     * @param favIcnsURL the icon set (.icns)
     */
    public void setFavIcnsURL( URL favIcnsURL ) {
        this.favIcnsURL = favIcnsURL;
    }
}
