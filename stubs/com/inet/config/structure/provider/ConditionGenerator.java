// Stand-in for the host platform: builds the conditions of the configuration form.
package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;

/**
 * Builds conditions over the form values, e.g. {@code createCondition().property( "a" ).equals().value( "b" )}, and
 * the actions bound to them.
 */
public class ConditionGenerator {

    /**
     * @return a builder for a new condition
     */
    public ConditionBuilder createCondition() {
        return new ConditionBuilder();
    }

    /**
     * @param condition the condition
     * @param propertyKey the key of a property
     * @return an action that shows the property only while the condition holds
     */
    public ConfigConditionAction visibleActionFor( ConfigCondition condition, String propertyKey ) {
        return new ConfigConditionAction( condition, "visible", propertyKey );
    }

    /**
     * Starts a condition.
     */
    public static class ConditionBuilder {

        /**
         * @param key the key of the property to test
         * @return the next step, which chooses the comparison
         */
        public PropertyStep property( String key ) {
            return new PropertyStep( key );
        }

        /**
         * @param conditions the conditions
         * @return a condition that holds if any of the conditions holds
         */
        public ConfigCondition or( ConfigCondition... conditions ) {
            ConfigCondition[] all = conditions.clone();
            return settings -> {
                for( ConfigCondition condition : all ) {
                    if( condition.test( settings ) ) {
                        return true;
                    }
                }
                return false;
            };
        }
    }

    /**
     * A condition with its property chosen.
     */
    public static class PropertyStep {

        private final String key;

        private PropertyStep( String key ) {
            this.key = key;
        }

        /**
         * @return the next step, which takes the value the property must equal
         */
        public EqualsStep equals() {
            return new EqualsStep( key );
        }
    }

    /**
     * A condition that compares the property with a value.
     */
    public static class EqualsStep {

        private final String key;

        private EqualsStep( String key ) {
            this.key = key;
        }

        /**
         * @param value the value
         * @return a condition that holds while the form value of the property equals the value
         */
        public ConfigCondition value( String value ) {
            return settings -> value.equals( settings.getValue( key ) );
        }
    }
}
