/*
 * Checks that LicenseKeyInfo refuses every key. With a fresh user configuration set as current,
 * getCurrent reports a missing key and names that configuration. Once a key is put into the
 * configuration, getCurrent returns a new object. That object and instances built from a key text
 * or from null all fail the same checks, carry no watermark and give the same verification error.
 */
package com.inet.report.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;

public class LicenseKeyInfoTest {

    @Test
    public void everyKeyIsInvalid() {
        // The nanoTime suffix gives a name no earlier run used, so the configuration starts
        // without a license key.
        Configuration config = ConfigurationManager.getInstance().create( ConfigurationManager.SCOPE_USER, "License" + System.nanoTime() );
        ConfigurationManager.getInstance().setCurrent( config );
        LicenseKeyInfo current = LicenseKeyInfo.getCurrent();
        assertFalse( current.isValid() );
        assertTrue( current.getErrorMessage().startsWith( "No license key in the current configuration: \"User/" + config.getName() + "\"." ), current.getErrorMessage() );

        // a key set in the current configuration replaces the current info, and is refused too
        config.put( ConfigKey.LICENSEKEY.getKey(), "ANY-KEY-TEXT" );
        LicenseKeyInfo fromKey = LicenseKeyInfo.getCurrent();
        assertTrue( fromKey != current );
        for( LicenseKeyInfo info : new LicenseKeyInfo[] { fromKey, new LicenseKeyInfo( "ANY-KEY-TEXT" ), new LicenseKeyInfo( null ) } ) {
            assertFalse( info.isValid() );
            assertFalse( info.isPlus() );
            assertFalse( info.isSite() );
            assertNull( info.getWaterMark() );
            assertEquals( "The license key could not be verified.", info.getErrorMessage() );
        }
    }
}
