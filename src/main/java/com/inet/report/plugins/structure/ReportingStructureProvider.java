/*
 * Adds one branch to the configuration structure: the reporting group, under it the report
 * location category, under that one property group, and in it one property per entry of
 * REPORT_LOCATION_KEYS. Each add method compares the parent key it is given with its own constant
 * and adds nothing for any other key. All labels come from translate with the item's key. No
 * conditions, validation, actions or category icon are supplied.
 */
package com.inet.report.plugins.structure;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contributes the reporting settings to the configuration structure: the report locations that reports may be
 * loaded from.
 */
public class ReportingStructureProvider extends AbstractStructureProvider
{
    /**
     * Each key constant here also serves as the translation key for its label.
     */
    public static final String GROUP_REPORTING = "group.reporting";

    public static final String CATEGORY_REPORT_LOCATION = "category.reportlocation";

    public static final String PROPERTYGROUP_REPORT_LOCATION = "group.reportlocation";

    /**
     * The report location settings in the order they are shown.
     */
    private static final ConfigKey[] REPORT_LOCATION_KEYS = { ConfigKey.REPOSITORY_ENABLED, ConfigKey.FILELOCATION_ENABLED,
        ConfigKey.JNDILOCATION_ENABLED, ConfigKey.LOCALHOST_ENABLED, ConfigKey.REPOSITORY };

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        groups.add( new ConfigGroup( 300, GROUP_REPORTING, translate( settings, GROUP_REPORTING ) ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // The category is added only beneath the reporting group and nowhere else.
        if( GROUP_REPORTING.equals( groupKey ) )
        {
            categories.add( new ConfigCategory( 100, CATEGORY_REPORT_LOCATION, translate( settings, CATEGORY_REPORT_LOCATION ) ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // No icon is given for any category, including the report location one.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // The property group is added only inside the report location category.
        if( CATEGORY_REPORT_LOCATION.equals( categoryKey ) )
        {
            propertyGroups.add( new ConfigPropertyGroup( 100, PROPERTYGROUP_REPORT_LOCATION, translate( settings, PROPERTYGROUP_REPORT_LOCATION ) ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        if( PROPERTYGROUP_REPORT_LOCATION.equals( propertyGroupKey ) )
        {
            // The first ConfigProperty value is 100 * (i + 1), so the five keys get 100, 200, 300,
            // 400 and 500 in the order they are listed.
            for( int i = 0; i < REPORT_LOCATION_KEYS.length; i++ )
            {
                ConfigKey key = REPORT_LOCATION_KEYS[i];
                // A null here means the setting has no stored value.
                String value = settings.getValue( key.getKey() );
                // A key whose type is Boolean.class becomes a "Boolean" property and every other
                // type becomes "Text". Without a stored value, the key's default is shown instead.
                configProperties.add( new ConfigProperty( 100 * ( i + 1 ), key.getKey(), key.getType() == Boolean.class ? "Boolean" : "Text",
                                                          translate( settings, key.getKey() ), value != null ? value : key.getDefault(), null, null ) );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> conditions, @Nonnull String categoryKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // no conditions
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
        // no actions
    }
}
