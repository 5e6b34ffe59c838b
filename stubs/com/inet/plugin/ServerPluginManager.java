// Stand-in for the host platform: the registry that loads the plug-ins and keeps their extensions.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads plug-ins and keeps the extensions they register, in the order of registration, under the extension type.
 */
public class ServerPluginManager {

    /**
     * The state of the plug-in manager.
     */
    public enum ServerPluginManagerState {
        /** the plug-ins are loading and registering their extensions */
        INIT,
        /** every plug-in is initialized */
        RUNNING
    }

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();

    private final Set<String> loadedIds = new LinkedHashSet<>();

    private final List<ServerPlugin> plugins = new ArrayList<>();

    private volatile ServerPluginManagerState state = ServerPluginManagerState.INIT;

    private ServerPluginManager() {
    }

    /**
     * @return the single instance
     */
    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads a plug-in: it counts as loaded under the id of its {@link PluginInfo}, adds its help to the container and
     * registers its extensions.
     * @param plugin the plug-in
     * @param helpProviderContainer the container for its help providers
     * @throws IllegalArgumentException if the plug-in's class carries no PluginInfo
     */
    public void load( ServerPlugin plugin, HelpProviderContainer helpProviderContainer ) {
        PluginInfo info = plugin.getClass().getAnnotation( PluginInfo.class );
        if( info == null ) {
            throw new IllegalArgumentException( "No PluginInfo at " + plugin.getClass().getName() );
        }
        synchronized( this ) {
            loadedIds.add( info.id() );
            plugins.add( plugin );
        }
        plugin.registerHelp( helpProviderContainer );
        plugin.registerExtension( this );
    }

    /**
     * Initializes every loaded plug-in and leaves the INIT state.
     */
    public void start() {
        for( ServerPlugin plugin : getPlugins() ) {
            plugin.init( this );
        }
        state = ServerPluginManagerState.RUNNING;
    }

    /**
     * @return the loaded plug-ins in the order of loading
     */
    public synchronized List<ServerPlugin> getPlugins() {
        return new ArrayList<>( plugins );
    }

    /**
     * Registers an extension.
     * @param type the extension type
     * @param extension the extension
     * @param <T> the extension type
     */
    public synchronized <T> void register( Class<T> type, T extension ) {
        extensions.computeIfAbsent( type, k -> new ArrayList<>() ).add( extension );
    }

    /**
     * @param type the extension type
     * @param <T> the extension type
     * @return the extensions registered for the type, an empty list if none
     */
    @SuppressWarnings( "unchecked" )
    public synchronized <T> List<T> get( Class<T> type ) {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, new ArrayList<>() ) );
    }

    /**
     * @param type the extension type
     * @param <T> the extension type
     * @return the single extension of the type, or null if there is none
     * @throws IllegalStateException if there are several
     */
    public <T> T getOptionalInstance( Class<T> type ) {
        List<T> list = get( type );
        if( list.size() > 1 ) {
            throw new IllegalStateException( "More than one extension of " + type.getName() );
        }
        return list.isEmpty() ? null : list.get( 0 );
    }

    /**
     * @return the registered extension types
     */
    public synchronized Set<Class<?>> getExtensionTypes() {
        return new LinkedHashSet<>( extensions.keySet() );
    }

    /**
     * @param id the id of a plug-in
     * @return true if a plug-in with this id has been loaded
     */
    public synchronized boolean isPluginLoaded( String id ) {
        return loadedIds.contains( id );
    }

    /**
     * @return the state
     */
    public ServerPluginManagerState getState() {
        return state;
    }
}
