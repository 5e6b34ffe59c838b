// Stand-in for the host platform: the interface that each plug-in implements.
package com.inet.plugin;

/**
 * A plug-in of the server. The host calls registerHelp, registerExtension and init in this order.
 */
public interface ServerPlugin {

    /**
     * Adds the plug-in's help providers.
     * @param helpProviderContainer the container to add to
     */
    void registerHelp( HelpProviderContainer helpProviderContainer );

    /**
     * Registers the plug-in's extensions.
     * @param pluginManager the manager to register with
     */
    void registerExtension( ServerPluginManager pluginManager );

    /**
     * Called after every plug-in has registered its extensions.
     * @param pluginManager the manager
     */
    void init( ServerPluginManager pluginManager );

    /**
     * Called when the plug-in is reset, e.g. before it is uninstalled.
     */
    void reset();

    /**
     * Called when the server restarts.
     */
    void restart();
}
