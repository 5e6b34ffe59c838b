// Stand-in for the host platform: the order of the modules in the remote interface.
package com.inet.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules shown first and the others, each as a list of module paths.
 */
public class ModulePriority {

    private List<String> priorityModules = new ArrayList<>();

    private List<String> otherModules = new ArrayList<>();

    /**
     * @param priorityModules the modules shown first
     */
    public void setPriorityModules( List<String> priorityModules ) {
        this.priorityModules = priorityModules;
    }

    /**
     * @return the modules shown first
     */
    public List<String> getPriorityModules() {
        return priorityModules;
    }

    /**
     * @param otherModules the other modules
     */
    public void setOtherModules( List<String> otherModules ) {
        this.otherModules = otherModules;
    }

    /**
     * @return the other modules
     */
    public List<String> getOtherModules() {
        return otherModules;
    }
}
