/*
 * Describes the license pages of the configuration structure: it adds property groups for the
 * license category and the trial-generation action, fills them with system facts (IP addresses,
 * processor count, public domain) or a trial-type choice, and defines which trial fields are
 * visible for each choice. The hooks for groups, categories and validation add nothing. The action
 * handler first answers "action.generateTrial" with a popup, and then requests the trial license
 * once "action.generateTrial.ok" arrives. Running in Docker hides the IP and processor facts and
 * fixes the trial type to domain.
 */
package com.inet.report.plugins.structure;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.core.license.LicenseConfigProperty;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The string constants below are used as property keys and, for the three trial types, also as the
 * values of the select property, so addPropertiesTo and addConditionsTo must use the same strings.
 */
@InternalApi
public class ClearReportsStructureProvider extends AbstractStructureProvider
{
    /**
     * Key of the trial-type property; each condition in addConditionsTo compares its value against
     * one of the standard, plus or domain keys.
     */
    public static final String LICENSE_TYPE_SELECT = "license.generateTrial.select";

    /**
     * Key of the IP-address select, which is visible when the trial type is standard or plus.
     */
    public static final String LICENSE_GENERATE_TRIAL_IP = "license.generateTrial.ip";

    public static final String LICENSE_GENERATE_TRIAL_PLUS = "license.generateTrial.plus";

    public static final String LICENSE_GENERATE_TRIAL_DOMAIN = "license.generateTrial.domain";

    public static final String LICENSE_GENERATE_TRIAL_STANDARD = "license.generateTrial.standard";

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // No category gets an icon from this provider.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // The trial action uses the same key for its category and its property group, so
        // addPropertiesTo and addConditionsTo both switch on "action.generateTrial".
        switch( categoryKey )
        {
            case "category.license":
                propertyGroups.add( new ConfigPropertyGroup( 100, "group.license.system", translate( settings, "group.license.system" ) ) );
                break;
            case "action.generateTrial":
                propertyGroups.add( new ConfigPropertyGroup( 100, "action.generateTrial" ) );
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // Read once here, because both the system-info group and the trial group change their
        // content under Docker.
        boolean isDocker = CoreSystemStructureProvider.isDocker();
        switch( propertyGroupKey )
        {
            case "group.license.system":
                StringBuilder ips = new StringBuilder();
                InetAddress[] addrs = ConfigurationManager.getInstance().getAvailableIPAddresses();
                for( InetAddress addr : addrs )
                {
                    ips.append( addr.getHostAddress() ).append( ", " );
                }

                // Outside Docker the IPs (order 100) and processor count (order 200) are shown.
                // The public domain (order 300) is shown in both cases.
                if( !isDocker )
                {
                    configProperties.add( new ConfigProperty( 100, "license.systeminfo.ips", "KeyLabel",
                                                              translate( settings, "license.systeminfo.ips" ),
                                                              ips.substring( 0, ips.length() - 2 ), null, null ) );
                    configProperties.add( new ConfigProperty( 200, "license.systeminfo.processors", "KeyLabel",
                                                              translate( settings, "license.systeminfo.processors" ),
                                                              String.valueOf( Runtime.getRuntime().availableProcessors() ), null, null ) );
                }
                configProperties.add( new ConfigProperty( 300, "license.systeminfo.domain", "KeyLabel",
                                                          translate( settings, "license.systeminfo.domain" ),
                                                          CoreSystemStructureProvider.getPublicDomain(), null, null ) );
                break;
            case "group.license.key":
                // The license key group gets a single property that is built entirely from the
                // settings.
                configProperties.add( new LicenseConfigProperty( settings ) );
                break;
            case "action.generateTrial":
                // In Docker the trial type is a hidden property with the domain value, so only the
                // domain fields pass the conditions in addConditionsTo.
                if( isDocker )
                {
                    // The user can only request domain licenses when using Docker
                    configProperties.add( new ConfigProperty( 100, LICENSE_TYPE_SELECT, "Hidden",
                                                              translate( settings, LICENSE_TYPE_SELECT ), LICENSE_GENERATE_TRIAL_DOMAIN, null, null ) );
                }
                else
                {
                    // Offers all three trial types, with plus preselected through addSelectTo.
                    List<LocalizedKey> values = new ArrayList<>();
                    values.add( new LocalizedKey( LICENSE_GENERATE_TRIAL_STANDARD, translate( settings, LICENSE_GENERATE_TRIAL_STANDARD ) ) );
                    values.add( new LocalizedKey( LICENSE_GENERATE_TRIAL_PLUS, translate( settings, LICENSE_GENERATE_TRIAL_PLUS ) ) );
                    values.add( new LocalizedKey( LICENSE_GENERATE_TRIAL_DOMAIN, translate( settings, LICENSE_GENERATE_TRIAL_DOMAIN ) ) );
                    addSelectTo( configProperties, LICENSE_TYPE_SELECT, LICENSE_GENERATE_TRIAL_PLUS, null, settings, values );

                    InetAddress[] addresses = ConfigurationManager.getInstance().getAvailableIPAddresses();
                    String proposedIp = "";
                    List<LocalizedKey> localizedKeys = new ArrayList<>();
                    for( InetAddress address : addresses )
                    {
                        String hostAddress = address.getHostAddress();
                        if( proposedIp.isEmpty() )
                        {
                            proposedIp = hostAddress;
                        }
                        // Each option's key is the address itself, with a null label.
                        localizedKeys.add( new LocalizedKey( hostAddress, null ) );
                    }

                    // This description uses the plus key as its property key, so the visibility
                    // condition for plus targets this label.
                    configProperties.add( new ConfigProperty( 100, LICENSE_GENERATE_TRIAL_PLUS, "KeyLabel", null,
                                                              translate( settings, LICENSE_GENERATE_TRIAL_PLUS + ".description" ), null, null ) );
                    // Builds the IP select from the collected addresses, with the first address
                    // proposed as the value.
                    addSelectTo( configProperties, LICENSE_GENERATE_TRIAL_IP, proposedIp, "SimpleText", settings, localizedKeys );
                }
                // The domain description (order 300) and the domain value (order 400) are added in
                // both branches. Their visibility is decided by the domain condition.
                configProperties.add( new ConfigProperty( 300, LICENSE_GENERATE_TRIAL_DOMAIN + ".description", "KeyLabel", null,
                                                          translate( settings, LICENSE_GENERATE_TRIAL_DOMAIN + ".description" ), null, null ) );
                configProperties.add( new ConfigProperty( 400, LICENSE_GENERATE_TRIAL_DOMAIN, "KeyLabel",
                                                          translate( settings, "license.systeminfo.domain" ),
                                                          CoreSystemStructureProvider.getPublicDomain(), null, null ) );
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> conditions, @Nonnull String categoryKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // A single generator builds both the equality conditions and the visibility actions.
        ConditionGenerator conditionGen = new ConditionGenerator();

        switch( categoryKey )
        {
            case "action.generateTrial":
                // Three equality tests on the trial-type value, one per trial type.
                ConfigCondition isStandard = conditionGen.createCondition().property( LICENSE_TYPE_SELECT ).equals().value( LICENSE_GENERATE_TRIAL_STANDARD );
                ConfigCondition isPlus = conditionGen.createCondition().property( LICENSE_TYPE_SELECT ).equals().value( LICENSE_GENERATE_TRIAL_PLUS );
                ConfigCondition isDomain = conditionGen.createCondition().property( LICENSE_TYPE_SELECT ).equals().value( LICENSE_GENERATE_TRIAL_DOMAIN );

                // Plus description: only for plus. IP select: for standard or plus. Both domain
                // properties: only for domain. No action targets the select itself, so it is never
                // hidden by these conditions.
                conditions.add( conditionGen.visibleActionFor( isPlus, LICENSE_GENERATE_TRIAL_PLUS ) );
                conditions.add( conditionGen.visibleActionFor( conditionGen.createCondition().or( isStandard, isPlus ), LICENSE_GENERATE_TRIAL_IP ) );
                conditions.add( conditionGen.visibleActionFor( isDomain, LICENSE_GENERATE_TRIAL_DOMAIN + ".description" ) );
                conditions.add( conditionGen.visibleActionFor( isDomain, LICENSE_GENERATE_TRIAL_DOMAIN ) );
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> messages, @Nonnull ArrayList<ConfigConditionAction> conditions,
                          @Nonnull ConfigStructureSettings settings )
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action( @Nonnull String actionKey, @Nonnull ArrayList<ConfigValidationMsg> messages, @Nonnull ConfigStructureSettings settings )
    {
        switch( actionKey )
        {
            case "action.generateTrial":
                // The popup is inserted at index 0, ahead of any messages already in the list, and
                // it carries the action key.
                messages.add( 0, new ConfigValidationMsg( ConfigValidationMsg.Type.Popup, null, "action.generateTrial" ) );
                break;
            case "action.generateTrial.ok":
                // Confirming the popup sends this key, and the trial request receives the current
                // settings.
                CoreSystemStructureProvider.requestTrialLicense( settings );
                break;
            default:
                break;
        }
    }

}
