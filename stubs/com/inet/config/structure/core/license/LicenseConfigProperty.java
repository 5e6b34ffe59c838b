// Stand-in for the host platform: the licence key row of the configuration form.
package com.inet.config.structure.core.license;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.provider.ConfigStructureSettings;

/**
 * The row in which the licence key is entered, holding the key of the form or the configuration.
 */
public class LicenseConfigProperty extends ConfigProperty {

    /**
     * @param settings the current form values
     */
    public LicenseConfigProperty( ConfigStructureSettings settings ) {
        super( 100, ConfigKey.LICENSEKEY.getKey(), "LicenseKey", "License key", settings.getValue( ConfigKey.LICENSEKEY.getKey() ), null, null );
    }
}
