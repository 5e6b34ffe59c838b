// Stand-in for the host platform: the extension that contributes to the configuration form.
package com.inet.config.structure.provider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

/**
 * Contributes groups, categories, property groups, properties and conditions to the configuration form, and answers
 * its validations and actions. Plug-ins register implementations with the ServerPluginManager under this type.
 */
public interface ConfigStructureProvider {

    /**
     * Adds the top level groups.
     * @param groups the set to add to
     * @param advanced true if the advanced settings are shown
     * @param settings the current form values
     */
    void addGroupsTo( Set<ConfigGroup> groups, boolean advanced, ConfigStructureSettings settings );

    /**
     * Adds the categories of a group.
     * @param categories the set to add to
     * @param groupKey the key of the group
     * @param advanced true if the advanced settings are shown
     * @param settings the current form values
     */
    void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * @param categoryKey the key of a category
     * @return the icon of the category, or null if this provider has none for it
     */
    URL getCategoryIcon( String categoryKey );

    /**
     * Adds the property groups of a category (or of an action's popup).
     * @param propertyGroups the set to add to
     * @param categoryKey the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the current form values
     */
    void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Adds the properties of a property group.
     * @param configProperties the set to add to
     * @param propertyGroupKey the key of the property group
     * @param advanced true if the advanced settings are shown
     * @param settings the current form values
     */
    void addPropertiesTo( Set<ConfigProperty> configProperties, String propertyGroupKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Adds the conditions of a category, e.g. which properties are visible for which values.
     * @param conditions the list to add to
     * @param categoryKey the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the current form values
     */
    void addConditionsTo( List<ConfigConditionAction> conditions, String categoryKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Validates the form values of a category.
     * @param categoryKey the key of the category, or null for all
     * @param messages the list to add messages to
     * @param conditions the list to add conditions to
     * @param settings the current form values
     */
    void validate( String categoryKey, ArrayList<ConfigValidationMsg> messages, ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings );

    /**
     * Runs an action of the form, e.g. a button.
     * @param actionKey the key of the action
     * @param messages the list to add messages to
     * @param settings the current form values
     */
    void action( String actionKey, ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings settings );
}
