/*
 * Tests ClearReportsStructureProvider, found among the registered ConfigStructureProviders after
 * ReportingServerPlugin is loaded if no provider is registered yet. properties turns the
 * properties of one group into a map from key to "type:label:value" strings in TreeSet order.
 * visible sets the license type selection in the shared settings and returns the keys whose
 * conditions show them for that selection. The tests cover the license category's system info, the
 * trial form's fields and visibility, the reduced form under the docker property, and the trial
 * actions.
 */
package com.inet.report.plugins.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.plugins.ReportingServerPlugin;

public class ClearReportsStructureProviderTest {

    /**
     * English settings let the labels be compared with English text; selections made through them
     * stay for the rest of the test.
     */
    private final ConfigStructureSettings settings = new ConfigStructureSettings( ConfigurationManager.getInstance().getCurrent(), Locale.ENGLISH );

    private static ConfigStructureProvider provider() {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        if( spm.get( ConfigStructureProvider.class ).isEmpty() ) {
            spm.load( new ReportingServerPlugin(), new HelpProviderContainer() );
        }
        return spm.get( ConfigStructureProvider.class ).stream().filter( ClearReportsStructureProvider.class::isInstance ).findFirst().get();
    }

    private Map<String, String> properties( String group ) {
        // The TreeSet orders properties by their natural ordering, and the LinkedHashMap below
        // keeps that order so the key list can be compared in order.
        Set<ConfigProperty> set = new TreeSet<>();
        provider().addPropertiesTo( set, group, false, settings );
        Map<String, String> result = new LinkedHashMap<>();
        set.forEach( p -> result.put( p.getKey(), p.getType() + ":" + p.getLabel() + ":" + p.getValue() ) );
        return result;
    }

    private List<String> visible( String select ) {
        settings.setValue( ClearReportsStructureProvider.LICENSE_TYPE_SELECT, select );
        List<ConfigConditionAction> conditions = new ArrayList<>();
        provider().addConditionsTo( conditions, "action.generateTrial", false, settings );
        // Only conditions that report themselves visible for the current selection are kept, in
        // the order the provider added them.
        return conditions.stream().filter( c -> c.isVisible( settings ) ).map( ConfigConditionAction::getPropertyKey ).toList();
    }

    @Test
    public void licenseCategoryAndTrialForm() {
        Set<ConfigPropertyGroup> groups = new HashSet<>();
        provider().addPropertyGroupsTo( groups, "category.license", false, settings );
        assertEquals( "System information", groups.iterator().next().getLabel() );

        String domain = CoreSystemStructureProvider.getPublicDomain();
        Map<String, String> system = properties( "group.license.system" );
        assertEquals( "KeyLabel:Domain:" + domain, system.get( "license.systeminfo.domain" ) );
        assertEquals( "KeyLabel:Processors:" + Runtime.getRuntime().availableProcessors(), system.get( "license.systeminfo.processors" ) );
        String firstIp = ConfigurationManager.getInstance().getAvailableIPAddresses()[0].getHostAddress();
        // The IP list starts with the manager's first address and must not end with a dangling ",
        // " separator.
        assertTrue( system.get( "license.systeminfo.ips" ).startsWith( "KeyLabel:IP addresses:" + firstIp ) );
        assertTrue( !system.get( "license.systeminfo.ips" ).endsWith( ", " ) );
        // Only the type part is checked, since the value is the current license key.
        assertEquals( "LicenseKey", properties( "group.license.key" ).get( "licensekey" ).split( ":" )[0] );

        Map<String, String> trial = properties( "action.generateTrial" );
        assertEquals( List.of( "license.generateTrial.select", "license.generateTrial.plus", "license.generateTrial.ip", "license.generateTrial.domain.description",
                               "license.generateTrial.domain" ), List.copyOf( trial.keySet() ) );
        // The selection's value defaults to the plus trial.
        assertEquals( "Select:License type:license.generateTrial.plus", trial.get( "license.generateTrial.select" ) );
        assertEquals( "SimpleText:IP address:" + firstIp, trial.get( "license.generateTrial.ip" ) );
        assertEquals( "KeyLabel:Domain:" + domain, trial.get( "license.generateTrial.domain" ) );

        // Plus shows its own field and the IP address; standard shows only the IP address; domain
        // shows only its description and domain.
        assertEquals( List.of( "license.generateTrial.plus", "license.generateTrial.ip" ), visible( "license.generateTrial.plus" ) );
        assertEquals( List.of( "license.generateTrial.ip" ), visible( "license.generateTrial.standard" ) );
        assertEquals( List.of( "license.generateTrial.domain.description", "license.generateTrial.domain" ), visible( "license.generateTrial.domain" ) );
    }

    @Test
    public void dockerShowsTheDomainOnly() {
        System.setProperty( "docker", "true" );
        try {
            // Under Docker the system group holds only the domain.
            assertEquals( Set.of( "license.systeminfo.domain" ), properties( "group.license.system" ).keySet() );
            Map<String, String> trial = properties( "action.generateTrial" );
            // The type selector is hidden and fixed to the domain trial, and the plus and IP
            // fields are gone.
            assertEquals( "Hidden:License type:license.generateTrial.domain", trial.get( "license.generateTrial.select" ) );
            assertEquals( Set.of( "license.generateTrial.select", "license.generateTrial.domain.description", "license.generateTrial.domain" ), trial.keySet() );
        } finally {
            System.setProperty( "docker", "false" );
        }
    }

    @Test
    public void trialActions() {
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Popup, "other", "other" ) );
        // The action adds its message ahead of the one already in the list, so the list grows to
        // two with the new message first.
        provider().action( "action.generateTrial", messages, settings );
        assertEquals( "action.generateTrial", messages.get( 0 ).getKey() );
        assertEquals( 2, messages.size() );

        settings.setValue( ClearReportsStructureProvider.LICENSE_TYPE_SELECT, "license.generateTrial.standard" );
        // The ok action builds the trial request address from the standard selection set just
        // before.
        provider().action( "action.generateTrial.ok", messages, settings );
        String address = CoreSystemStructureProvider.getLastTrialRequestAddress();
        assertTrue( address.endsWith( "&type=Standard" ), address );
    }
}
