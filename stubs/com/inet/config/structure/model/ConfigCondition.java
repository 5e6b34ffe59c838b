// Stand-in for the host platform: a condition over the values of the configuration form.
package com.inet.config.structure.model;

import com.inet.config.structure.provider.ConfigStructureSettings;

/**
 * A condition over the current values of the configuration form.
 */
@FunctionalInterface
public interface ConfigCondition {

    /**
     * @param settings the current form values
     * @return true if the condition holds for these values
     */
    boolean test( ConfigStructureSettings settings );
}
