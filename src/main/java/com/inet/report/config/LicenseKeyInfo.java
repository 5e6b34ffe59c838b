package com.inet.report.config;

import com.inet.annotations.PublicApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigValue;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A access class to read the current license information.
 */
@PublicApi
public final class LicenseKeyInfo {

    private static LicenseKeyInfo currentInstance;

    private LicenseInfo licenseInfo;

    /**
     * The holder for the configured license key. Each time a key is set, it rebuilds the shared
     * instance, so getCurrent() always reflects the most recently set key.
     */
    private static ConfigValue<String> licenseKeyValue = new ConfigValue<String>( ConfigKey.LICENSEKEY )
    {
        @Override
        protected void setValue( @Nullable String licensekey ) throws IllegalArgumentException
        {
            super.setValue( licensekey );
            // If setValue runs while this holder is still being constructed, the static field is
            // not yet assigned. Assigning it here lets the constructor read licenseKeyValue when
            // it is passed null.
            licenseKeyValue = this;
            try
            {
                // The engine is created only while no instance exists and the plugin manager has
                // left INIT. Any failure is only logged, and the instance is still rebuilt below.
                if( currentInstance == null && ServerPluginManager.getInstance().getState() != ServerPluginManager.ServerPluginManagerState.INIT )
                {
                    // initialize the report engine if it was not initialized before.
                    Class.forName( "com.inet.report.Engine" ).newInstance();
                }
            }
            catch( Throwable ex )
            {
                // log the error and continue
                BaseUtils.error( ex );
            }
            currentInstance = new LicenseKeyInfo( licensekey );
        }
    };

    /**
     * Create a Instance for the license key. The entry point to investigate the license information.
     * 
     * @param licenseKey The license key as string. If null the key will read from the current configuration.
     */
    public LicenseKeyInfo( String licenseKey )
    {
        // A null argument means the key is read from the current configuration.
        if( licenseKey == null )
        {
            licenseKey = licenseKeyValue.get();
        }

        // The first valid entry wins. If none is valid, the first entry is kept so its error
        // message stays available. An empty result gets a synthetic invalid entry naming the
        // configuration scope and name.
        List<LicenseInfo> licenses = new ConfigKeyParser().validate( licenseKey );
        for( LicenseInfo license : licenses )
        {
            if( license.isValid() )
            {
                licenseInfo = license;
                return;
            }
        }

        if( licenses.size() > 0 )
        {
            // licenseInfo exist but not valid
            licenseInfo = licenses.get( 0 );
        }
        else
        {
            // no licenseInfo
            Configuration cfg = ConfigurationManager.getInstance().getCurrent();
            String scopeName = ConfigurationManager.getScopeName( cfg.getScope() );
            String cfgName = cfg.getName();
            licenseInfo = new LicenseInfo( null, null, "No license key in the current configuration: \"" + scopeName + "/" + cfgName + "\". You need to set a license key. You can request a trial license key from: https://www.vendor.example/trial-license-request.",
                                           new HashMap<>() );
        }
    }

    /**
     * Get the current LicenseKeyInfo object.
     * 
     * @return the current LicenseKeyInfo object
     */
    @Nonnull
    public static final LicenseKeyInfo getCurrent()
    {
        // Created lazily from the configured key when no key has been set through licenseKeyValue
        // yet.
        if( currentInstance == null )
        {
            currentInstance = new LicenseKeyInfo( null );
        }
        return currentInstance;
    }

    /**
     * Get the license is for CRplus.
     * 
     * @return true if it is a CRplus license.
     */
    public final boolean isPlus()
    {
        // A missing "crplus" attribute gives false, because parseBoolean(null) is false.
        return licenseInfo.isValid() && Boolean.parseBoolean( licenseInfo.getAttributes().get( "crplus" ) );
    }

    /**
     * Get a text describing the license.
     * 
     * @return a text describing the license
     */
    public final String getLicenseText()
    {
        return licenseInfo.getDisplayName();
    }

    /**
     * Get the licensee, the person or company who purchased the license.
     * 
     * @return the licensee
     */
    public final String getLicensee()
    {
        return licenseInfo.getLicensee();
    }

    /**
     * Is it a valid license key?
     * 
     * @return true, it is a valid license key. False, it is invalid.
     */
    public final boolean isValid()
    {
        return licenseInfo.isValid();
    }

    /**
     * Get an error message for the license key. Works only if {@link #isValid()} return false.
     * 
     * @return an error message or null
     */
    public final String getErrorMessage()
    {
        return licenseInfo.getErrorMessage();
    }

    /**
     * Is the license expired?
     * 
     * @return true, if it is expired else false
     */
    public final boolean hasExpiredDate()
    {
        return licenseInfo.hasExpiredDate();
    }

    /**
     * Get the watermark that reports should be generated with, or {@code null} to disable watermarks.
     * 
     * @return the watermark
     */
    public final String getWaterMark()
    {
        // Null when the license carries no "watermark" attribute.
        return licenseInfo.getAttributes().get( "watermark" );
    }

    /**
     * Does the key have a website license?
     * 
     * @return true, if a key has been specified for operation on any IP address (website license), rather than only for
     *         operation on an address that has also been specified.
     */
    public final boolean isSite()
    {
        // A site license is a valid one without an "ip" attribute.
        return licenseInfo.isValid() && licenseInfo.getAttributes().get( "ip" ) == null;
    }

    /**
     * Get LicenseInfo object that is used by the config API.
     *
     * @return license info object
     */
    public final LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }
}
