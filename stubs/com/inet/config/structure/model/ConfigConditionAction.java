// Stand-in for the host platform: what the configuration form does with a property while a condition holds.
package com.inet.config.structure.model;

import com.inet.config.structure.provider.ConfigStructureSettings;

/**
 * Binds an action, e.g. "visible", to a property of the form: the action applies while the condition holds.
 */
public class ConfigConditionAction {

    private final ConfigCondition condition;

    private final String action;

    private final String propertyKey;

    /**
     * @param condition the condition
     * @param action the action, e.g. "visible"
     * @param propertyKey the key of the property the action applies to
     */
    public ConfigConditionAction( ConfigCondition condition, String action, String propertyKey ) {
        this.condition = condition;
        this.action = action;
        this.propertyKey = propertyKey;
    }

    /**
     * @return the condition
     */
    public ConfigCondition getCondition() {
        return condition;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the key of the property the action applies to
     */
    public String getPropertyKey() {
        return propertyKey;
    }

    /**
     * @param settings the current form values
     * @return true if this is a "visible" action and its condition holds for the values
     */
    public boolean isVisible( ConfigStructureSettings settings ) {
        return "visible".equals( action ) && condition.test( settings );
    }
}
