/*
 * Tests the ApplicationDescription that ReportingServerPlugin registers. description loads the
 * plug-in only when no description is registered yet, and validate turns alternating key/value
 * strings into a map for ApplicationDescription.validate. The tests check that validation keeps a
 * license invalid while it still formats display name and licensee. They also cover how the docker
 * system property changes IP-bound keys and trial parameters, and the remote GUI module order in
 * normal and recovery mode. Each test that sets docker or recovery mode sets it back to false in a
 * finally block.
 */
package com.inet.report.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.config.LicenseInfo;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.RemoteGuiInformation;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.i18n.Msg;

public class ClearReportsApplicationDescriptionTest {

    private static ApplicationDescription description() {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // The registry is shared by all tests, so the plug-in is loaded only when no earlier test
        // did it; get(0) then takes the first description.
        if( spm.get( ApplicationDescription.class ).isEmpty() ) {
            spm.load( new ReportingServerPlugin(), new HelpProviderContainer() );
        }
        return spm.get( ApplicationDescription.class ).get( 0 );
    }

    private static LicenseInfo validate( String... keysAndValues ) {
        Map<String, String> map = new HashMap<>();
        // Arguments must come in pairs; an odd count reads past the end and throws.
        for( int i = 0; i < keysAndValues.length; i += 2 ) {
            map.put( keysAndValues[i], keysAndValues[i + 1] );
        }
        return description().validate( map );
    }

    @Test
    public void validateKeepsTheLicenseInvalid() {
        LicenseInfo info = validate( "displayname", "Pro until {0}", "expires", "2030-12-31", "licensee", "ACME" );
        assertFalse( info.isValid() );
        // The {0} placeholder is replaced by the expires date in the default DateFormat of this
        // JVM.
        assertEquals( "Pro until " + DateFormat.getDateInstance().format( Date.valueOf( "2030-12-31" ) ), info.getDisplayName() );
        assertEquals( "ACME", info.getLicensee() );
        assertTrue( info.getErrorMessage() != null );
        // An expires value that is not in year-month-day form is rejected with
        // IllegalArgumentException instead of giving an invalid license.
        assertThrows( IllegalArgumentException.class, () -> validate( "expires", "31.12.2030" ) );

        // the Docker rule: an IP-bound key without a domain gets an error there
        System.setProperty( "docker", "true" );
        try {
            assertEquals( Msg.getMsg( "LicenseNotForDocker" ), validate( "ip", "10.0.0.1" ).getErrorMessage() );
            // An error already in the map takes priority over the Docker message.
            assertEquals( "other", validate( "ip", "10.0.0.1", "error", "other" ).getErrorMessage() );
            // A domain in the key removes the Docker message.
            assertFalse( Msg.getMsg( "LicenseNotForDocker" ).equals( validate( "ip", "10.0.0.1", "domain", "example.com" ).getErrorMessage() ) );
        } finally {
            System.setProperty( "docker", "false" );
        }
        // With docker set back to false, the same IP-only key no longer gets that message.
        assertFalse( Msg.getMsg( "LicenseNotForDocker" ).equals( validate( "ip", "10.0.0.1" ).getErrorMessage() ) );
    }

    @Test
    public void trialParametersAndAddress() {
        ConfigStructureSettings settings = new ConfigStructureSettings( ConfigurationManager.getInstance().getCurrent(), Locale.ENGLISH );
        // A missing select value gives Plus and an unknown one gives Standard.
        String[][] cases = { { null, "Plus" }, { "license.generateTrial.standard", "Standard" }, { "license.generateTrial.plus", "Plus" },
            { "license.generateTrial.domain", "Domain" }, { "other", "Standard" } };
        for( String[] c : cases ) {
            settings.setValue( "license.generateTrial.select", c[0] );
            StringBuilder url = new StringBuilder();
            description().appendTrialLicenseParameters( url, settings );
            // c[0] labels a failed case; it may be null.
            assertEquals( "&type=" + c[1], url.toString(), c[0] );
        }
        System.setProperty( "docker", "true" );
        try {
            StringBuilder url = new StringBuilder();
            // The select still holds "other", yet Docker forces Domain.
            description().appendTrialLicenseParameters( url, settings );
            assertEquals( "&type=Domain", url.toString() );
        } finally {
            System.setProperty( "docker", "false" );
        }

        String address = description().getTrialLicenseBrowserURL();
        String ip = ConfigurationManager.getInstance().getAvailableIPAddresses()[0].getHostAddress();
        // The IP address is the manager's first available one, with colons written as %3A so IPv6
        // addresses fit in the query.
        assertTrue( address.contains( "&version=" + description().getVersion().getMajor() + "&ip=" + ip.replace( ":", "%3A" ) + "&os=" ), address );
    }

    @Test
    public void remoteGuiModulesAndDefaults() {
        RemoteGuiInformation normal = description().getRemoteGuiInformation();
        assertEquals( List.of( "/remotedesigner", "/adhoc", "/repositorybrowser" ), normal.getModulePriority().getPriorityModules() );
        // The remaining modules are a single empty entry.
        assertEquals( List.of( "" ), normal.getModulePriority().getOtherModules() );
        assertEquals( "Clear Reports", normal.getAppName() );
        assertNotNull( normal.getLogoURL() );
        ConfigurationManager.setRecoveryMode( true );
        try {
            // Recovery mode switches to a different priority list.
            assertEquals( List.of( "/configmanager", "/maintenance", "/datasource" ), description().getRemoteGuiInformation().getModulePriority().getPriorityModules() );
        } finally {
            ConfigurationManager.setRecoveryMode( false );
        }
        assertTrue( description().getDefaultNumberOfJobs() >= 5 );
        assertEquals( 18, description().getVersion().getMajor() );
    }
}
