// Stand-in for the host platform: collects the help providers of the plug-ins.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.inet.plugin.help.HelpProviderImpl;

/**
 * The help providers that the plug-ins added, in the order they were added.
 */
public class HelpProviderContainer {

    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * Adds a help provider.
     * @param provider the provider
     */
    public void add( HelpProviderImpl provider ) {
        providers.add( provider );
    }

    /**
     * @return the providers added so far
     */
    public List<HelpProviderImpl> getProviders() {
        return Collections.unmodifiableList( providers );
    }
}
