package com.inet.report.config.datasource;

import com.inet.annotations.PluginApi;
import com.inet.annotations.PublicApi;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.util.Encryption;
import com.inet.lib.util.PreferencesUtils;
import com.inet.report.ArgumentChecks;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.swing.DataSourceManagerDialog;
import com.inet.report.config.datasource.swing.ReportDataSourceDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.servlet.http.HttpSession;

/**
 * The Manager class for handling the Datasource Configurations. You need to use this class to create a DataSourceConfiguration or to get a stored one. <br>
 * <br>
 * The DatasourceConfiguration contains all server  connection settings during the design time of the report.
 * <p>
 * This configurations are for storing personal connection preferences and are stored to the preferences through the PreferencesUtils.
 * 
 */
@PluginApi
@PublicApi
public class DataSourceConfigurationManager
{

    /** The list of {@link DataSourceConfigurationChangeListener}. */
    private static ArrayList<DataSourceConfigurationChangeListener> changeListeners;

    /** The {@link Preferences} scope for system settings, read and write access can be denied. */
    public static final int SYSTEM_PREFERENCES = 1;

    /** The {@link Preferences} scope for personal settings. */
    public static final int USER_PREFERENCES = 2;

    /**
     * The {@link Preferences} scope for union of {@link #USER_PREFERENCES} and {@link #SYSTEM_PREFERENCES}.
     * If any settings are stored in both scopes the USER_PREFERENCES are more important.
     * This scope is only valid for read access.
     */
    public static final int ALL_PREFERENCES = 3;

    /**
     * The {@link Preferences} scope for temporary settings.
     * This settings are not stored permanent.
     */
    public static final int TEMPORARY_PREFERENCES = 4;

    /**
     * The {@link Preferences} scope registered in {@link SessionStore}. Which uses to the http session.
     */
    public static final int USER_SESSION = 6;

    /**
     * A map of all system configurations.
     */
    private static Map<String, DataSourceConfiguration> systemConfigurations;

    /**
     * A map of all user configurations.
     */
    private static Map<String, DataSourceConfiguration> userConfigurations;

    /**
     * A map of all temporary configurations.
     */
    private static Map<String, DataSourceConfiguration> temporaryConfigurations;

    /**
     * A map of all configurations as result of overlay systemConfigurations and userConfigurations.
     */
    private static volatile Map<String, DataSourceConfiguration> allConfigurations = new ConcurrentHashMap<>();

    /**
     * The Node where to save the preferences to.
     */
    private static final String PREF_NODE_PATH = PreferencesUtils.getRelativePrefPath(DataSourceConfigurationManager.class);

    /**
     * The preferences timestamp of the last reload.
     */
    private static long[] lastTimestamps = new long[2];

    /**
     * The time for the last check of the time<br>
     * It is used to reduce the check intervals.
     */
    private static long[] lastCheckTimes = new long[2];

    /**
     * The one instance of this class.
     */
    private static DataSourceConfigurationManager instance = new DataSourceConfigurationManager();

    static {
        // This map must exist before refreshScope runs, because syncAllConfigurations copies it
        // into allConfigurations once both the system and the user maps are set. The fields
        // declared above with initializers, including allConfigurations and instance, are already
        // set when this block runs.
        temporaryConfigurations = new ConcurrentHashMap<>();
        refreshScope( ALL_PREFERENCES );
    }

    /**
     * The main constructor.<br>
     * it is private because it is used as singleton
     */
    private DataSourceConfigurationManager()
    {
        // do nothing
    }

    /**
     * Get the map of configurations for a requested scope.
     * 
     * @param preferenceScope the scope of preferences to work with.
     * @return the preferences as map.
     */
    private static Map<String, DataSourceConfiguration> getConfigurationMap( int preferenceScope )
    {
        refreshScope( preferenceScope );
        switch( preferenceScope )
        {
            case SYSTEM_PREFERENCES :
                return systemConfigurations;
            case USER_PREFERENCES :
                return userConfigurations;
            case ALL_PREFERENCES :
                try
                {
                    HttpSession session = SessionStore.getHttpSession();
                    if( session != null )
                    {
                        Map<String, DataSourceConfiguration> localConfigurations;
                        try
                        {
                            // extra try-catch for rare case of invalidated sessions, so all non-session configurations will be returned
                            localConfigurations = (Map<String, DataSourceConfiguration>)session.getAttribute( PREF_NODE_PATH );
                        }
                        catch( IllegalStateException e )
                        {
                            if( BaseUtils.isDebug() )
                            {
                                BaseUtils.debug( "Can't use session datasources: " + e.getMessage() );
                            }
                            localConfigurations = null;
                        }
                        // A merged copy is built only when the session holds entries, with session
                        // entries overriding all others. An empty or missing session map returns
                        // the shared allConfigurations map itself.
                        if( localConfigurations != null && localConfigurations.size() > 0 )
                        {
                            HashMap<String, DataSourceConfiguration> hashMap = new HashMap<>( allConfigurations );
                            hashMap.putAll( localConfigurations );
                            return hashMap;
                        }
                    }
                }
                catch( NoClassDefFoundError e )
                {
                    // servlet classes are not available
                }
                return allConfigurations;
            case TEMPORARY_PREFERENCES :
                return temporaryConfigurations;
            case USER_SESSION :
                try
                {
                    HttpSession session = SessionStore.getHttpSession();
                    if( session == null )
                    {
                        throw new IllegalStateException( "No HttpSession avialable. You use the scope USER_SESSION outside of a servlet call." );
                    }
                    else
                    {
                        Map<String, DataSourceConfiguration> localConfigurations;
                        localConfigurations = (Map<String, DataSourceConfiguration>)session.getAttribute( PREF_NODE_PATH );
                        if( localConfigurations == null )
                        {
                            localConfigurations = new ConcurrentHashMap<>();
                            // The map is created lazily and stored under the same session
                            // attribute key that the ALL_PREFERENCES branch reads, so session
                            // configurations also appear in the combined scope.
                            session.setAttribute( PREF_NODE_PATH, localConfigurations );
                        }
                        return localConfigurations;
                    }
                }
                catch( NoClassDefFoundError e )
                {
                    // servlet classes are not available
                    throw new IllegalStateException( "No HttpSession avialable. You use the scope USER_SESSION outside of a servlet call." );
                }

            default :
                // Any value other than the five scope constants is rejected here, before a map is
                // returned.
                throw new IllegalArgumentException( "Invalid value for scope: " + preferenceScope );
        }
    }

    /**
     * This method checks if a configuration exists and combines the requested name with a count like this: [name] ([count]).<br>
     * The datasource name will be limited to 80 characters.
     * 
     * @param configurationName the wanted name for the configuration
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES} and {@link #SYSTEM_PREFERENCES}.
     * @return A String containing the unique name
     */
    public static String getUniqueName( String configurationName, int preferenceScope )
    {
        String cname = configurationName;
        // The name is cut to 80 characters before trimming, so trailing spaces at the cut can make
        // the result shorter than 80. A null name throws a NullPointerException here.
        if( cname.length() > 80 )
        {
            cname = cname.substring( 0, 80 );
        }
        cname = cname.trim();
        String proposedName = cname;
        int count = 1;
        // Each lookup goes through getConfigurationMap and so may trigger the throttled refresh.
        // The name only has to be unique within the given scope.
        while( getDataSourceConfiguration( proposedName, preferenceScope ) != null )
        {
            String sCount = " (" + count + ")";
            if( cname.length() + sCount.length() > 80 )
            {
                // cname only ever gets shorter, so later suffixes keep the cut. A 78-character
                // name gets " (1)" (4 characters) and is cut to 76. At " (10)" (5 characters) it
                // is cut again to 75.
                cname = cname.substring( 0, (80 - sCount.length()) );
            }
            proposedName = cname + sCount;
            count++;
        }
        return proposedName;
    }

    /**
     * Get the string array with all names of stored {@link DataSourceConfiguration}.<br>
     * Should the {@link Preferences} not exist only an empty array will be returned.
     * 
     * @return the Strings array
     */
    public static String[] getDataSourceConfigurationNames()
    {
        return getInstance().collectNames( ALL_PREFERENCES );
    }

    /**
     * Get the string array with all names of stored {@link DataSourceConfiguration}.<br>
     * Should the {@link Preferences} not exist only an empty array will be returned.
     * 
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @return the Strings array
     */
    public static String[] getDataSourceConfigurationNames( int preferenceScope )
    {
        return getInstance().collectNames( preferenceScope );
    }

    /**
     * @param preferenceScope the scope {@link Preferences} to collect the {@link DataSourceConfiguration} from.
     * @return the names of the configurations in the scope.
     */
    String[] collectNames( int preferenceScope )
    {
        Map<String, DataSourceConfiguration> configurationMap = getConfigurationMap( preferenceScope );
        String[] names = new String[configurationMap.size()];
        configurationMap.keySet().toArray( names );
        return names;
    }

    /**
     * Get all {@link DataSourceConfiguration}s as an array.
     * If there are no DataSourceConfigurations, it returns an empty array.
     * 
     * @param preferenceScope the mode to retrieve a {@link DataSourceConfiguration} from.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES}, {@link #ALL_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @return the DataSourceConfiguration-Array
     */
    public static DataSourceConfiguration[] getDataSourceConfigurations( int preferenceScope )
    {
        Map<String, DataSourceConfiguration> elements = getConfigurationMap( preferenceScope );
        // make a copy of elements to return
        DataSourceConfiguration[] dscs = new DataSourceConfiguration[elements.size()];
        // The array is separate from the map, so callers cannot add or remove entries through it.
        // The configuration objects themselves are the same instances held in the scope maps.
        elements.values().toArray( dscs );
        return dscs;
    }

    /**
     * Get the {@link DataSourceConfiguration} with a specific name.
     * 
     * @param configurationName the name of the {@link DataSourceConfiguration}
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES}, {@link #ALL_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @return if the {@link DataSourceConfiguration}, null if it could not be found.
     */
    public static DataSourceConfiguration getDataSourceConfiguration( String configurationName, int preferenceScope )
    {
        Map<String, DataSourceConfiguration> elements = getConfigurationMap( preferenceScope );
        return elements.get( configurationName );
    }

    /**
     * Checks if the named {@link DataSourceConfiguration} exists.<br>
     * The search scope is {@link #ALL_PREFERENCES} (the user preferences overlay the system preferences).
     * 
     * @param configurationName the named {@link DataSourceConfiguration}
     * @return true if {@link DataSourceConfiguration} exists.
     */
    public static boolean exists( String configurationName )
    {
        return exists( configurationName, ALL_PREFERENCES );
    }

    /**
     * Checks which scope supports a write access.<br>
     * The {@link #TEMPORARY_PREFERENCES} can be written, but the time changes are not stored permanently.
     * 
     * @param preferenceScope the scope to check. If {@link #ALL_PREFERENCES} an allready write protected value is returned.
     * @return true, if the preferences scope support write access.
     */
    public static boolean isWriteable( int preferenceScope )
    {
        return canWrite( preferenceScope, PREF_NODE_PATH );
    }

    /**
     * Checks which scope supports a write access and which can access the given preference node path.<br>
     * The {@link #TEMPORARY_PREFERENCES} can be written, but the time changes are not stored permanently.
     * 
     * @param preferenceScope the scope to check. If {@link #ALL_PREFERENCES} an allready write protected value is returned.
     * @param prefNodePath path to preference node location
     * @return true, if the preferences scope support write access.
     */
    private static boolean canWrite( int preferenceScope, String prefNodePath )
    {
        switch( preferenceScope )
        {
            case TEMPORARY_PREFERENCES :
                return true;
            case USER_SESSION :
                try
                {
                    // Asking about USER_SESSION creates the session map as a side effect when a
                    // session exists. Without a session, the IllegalStateException from
                    // getConfigurationMap turns into false.
                    return getConfigurationMap( preferenceScope ) != null;
                }
                catch( IllegalStateException e )
                {
                    return false;
                }
            case ALL_PREFERENCES :
                return false;
            case USER_PREFERENCES :
                return PreferencesUtils.isUserWriteable( prefNodePath );
            case SYSTEM_PREFERENCES :
                return PreferencesUtils.isSystemWriteable( prefNodePath );
            default :
                throw new IllegalArgumentException( "Invalid value for scope: " + preferenceScope );
        }
    }

    /**
     * Checks which scope supports a read access.
     * 
     * @param preferenceScope the scope to check.
     * @return true, if the preferences scope support read access.
     */
    public static boolean isReadable( int preferenceScope )
    {
        switch( preferenceScope )
        {
            case TEMPORARY_PREFERENCES :
                return true;
            case ALL_PREFERENCES :
                // The combined scope counts as readable only when both the system and the user
                // nodes are readable.
                return PreferencesUtils.isSystemReadable( PREF_NODE_PATH ) && PreferencesUtils.isUserReadable( PREF_NODE_PATH );
            case USER_PREFERENCES :
                return PreferencesUtils.isUserReadable( PREF_NODE_PATH );
            case SYSTEM_PREFERENCES :
                return PreferencesUtils.isSystemReadable( PREF_NODE_PATH );
            case USER_SESSION :
                try
                {
                    // As in canWrite, this creates the session map when a session exists, and
                    // reports false outside a servlet call.
                    return getConfigurationMap( preferenceScope ) != null;
                }
                catch( IllegalStateException e )
                {
                    return false;
                }
            default :
                throw new IllegalArgumentException( "Invalid value for scope: " + preferenceScope );
        }
    }

    /**
     * Checks if the named {@link DataSourceConfiguration} exists.
     * 
     * @param configurationName the named {@link DataSourceConfiguration}
     * @param preferenceScope the scope of preferences to check.
     * @return true if {@link DataSourceConfiguration} exists.
     */
    public static boolean exists( String configurationName, int preferenceScope )
    {
        return getDataSourceConfiguration( configurationName, preferenceScope ) != null;
    }

    /**
     * Saves the given configurations to the scope and notifies the listeners.
     * 
     * @param dscArray the configurations to save; an existing name is replaced by a unique one unless it is skipped
     * @param preferenceScope the scope to save to
     * @param ignoreIfExist skip configurations whose name already exists in the scope
     * @throws SecurityException if it is not allowed to save to the scope
     */
    private static void saveConfigurations( DataSourceConfiguration[] dscArray, int preferenceScope, boolean ignoreIfExist ) throws SecurityException
    {
        for( int i = 0; i < dscArray.length; i++ )
        {
            if( exists( dscArray[i].getConfigurationName(), preferenceScope ) )
            {
                if( ignoreIfExist )
                {
                    continue;
                }
                // Only the properties are carried over to the renamed copy, not the configuration
                // object itself.
                DataSourceConfiguration newConfig = new DataSourceConfiguration( getUniqueName( dscArray[i].getConfigurationName(), preferenceScope ) );
                newConfig.addProperties( dscArray[i].getProperties() );
                // The renamed copy replaces the array entry, so the listeners below and the
                // caller's array see the configuration under its new name.
                dscArray[i] = newConfig;
            }
            saveDataSourceConfiguration( dscArray[i], preferenceScope );
            if( changeListeners != null )
            {
                for( int k = 0; k < changeListeners.size(); k++ )
                {
                    changeListeners.get( k ).addedDataSourceConfiguration( dscArray[i] );
                }
            }
        }
    }

    /**
     * Save the {@link DataSourceConfiguration} to the Preferences Tree.<br>
     * If the {@link DataSourceConfiguration} already exist in the Preferences Tree the old one will be overwritten by the new one.
     * 
     * @param dsc the {@link DataSourceConfiguration} to save.
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @throws SecurityException if it is not allowed to save to the selected scope in the Preferences.
     */
    @Deprecated
    public static void saveDataSourceConfiguration( DataSourceConfiguration dsc, int preferenceScope ) throws SecurityException
    {
        if( dsc == null )
        {
            throw new NullPointerException( "[DataSourceConfigurationManager - saveDataSourceConfiguration(DataSourceConfiguration, int)] "
                    + "Parameter 'dsc' must not bo null" );
        }
        if( preferenceScope == ALL_PREFERENCES )
        {
            throw new IllegalArgumentException( "Invalid value for parameter 'preferenceScope'" );
        }
        // Write access is checked both on the scope root node and on the node of this
        // configuration, and either one can refuse.
        if( !isWriteable( preferenceScope ) || !canWrite( preferenceScope, PREF_NODE_PATH + "/" + dsc.getConfigurationName() ) )
        {
            throw new SecurityException( "Preferences node for data source '" + dsc.getConfigurationName() + "' was write protected!" );
        }
        Map<String, DataSourceConfiguration> dataSourceConfigurations = getConfigurationMap( preferenceScope );

        // TEMPORARY_PREFERENCES and USER_SESSION have no preferences node (null here), so for them
        // only the in-memory map is updated.
        Preferences pref = getPreferences( preferenceScope, true );
        if( pref != null )
        {
            Preferences node = pref.node( dsc.getConfigurationName() );
            Properties prop = dsc.getProperties();
            boolean savePassword = dsc.isSavePassword();
            Enumeration<?> propertyNames = prop.keys();
            while( propertyNames.hasMoreElements() )
            {
                String key = (String)propertyNames.nextElement();
                String value = prop.getProperty( key );
                if( key.equals( "password" ) )
                {
                    if( !savePassword )
                    {
                        // With password saving turned off, any password stored by an earlier save
                        // is deleted from the node instead of being kept.
                        node.remove( key );
                        continue;
                    }
                    else
                    {
                        // Stored passwords are encrypted here and decrypted again in
                        // loadConfigurations. Only the exact key "password" is treated this way.
                        value = Encryption.encrypt( value );
                    }
                }
                // Properties with an empty key are never written to the node.
                if( key.length() > 0 )
                {
                    node.put( key, value );
                }
            }
            // The timestamp is written on the scope root, not in a configuration node, so
            // loadConfigurations, which walks only child nodes, never treats it as a
            // configuration. lastTimestamps is not updated here. The next refresh of this scope
            // after the throttle therefore sees a changed value, reloads from the preferences and
            // replaces the configuration objects of that scope.
            pref.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );
            try
            {
                // A failed flush is only logged. The in-memory map below is still updated, so
                // memory and backend can differ until the next reload.
                pref.flush();
            }
            catch( BackingStoreException e )
            {
                if( BaseUtils.isError() )
                {
                    BaseUtils.error( "[DataSourceConfigurationManager] save configuration failed" );
                }
            }
        }

        // containsValue compares by equals. A different object with the same name replaces the
        // existing entry, and an equal one already in the map is left in place.
        if( !dataSourceConfigurations.containsValue( dsc ) )
        {
            dataSourceConfigurations.put( dsc.getConfigurationName(), dsc );
        }
        // allConfigurations is rebuilt after every save, so the combined scope reflects the change
        // at once.
        syncAllConfigurations();
    }

    /**
     * Create a new {@link DataSourceConfiguration}. If the name already exists in the scope, a unique name is used.
     * The method also add it to the right {@link Preferences} tree.
     * 
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @param configurationName the name of the {@link DataSourceConfiguration}
     * @return the new {@link DataSourceConfiguration}
     * @throws SecurityException if not allowed to create the Configuration
     */
    public static DataSourceConfiguration createDataSourceConfiguration( String configurationName, int preferenceScope ) throws SecurityException
    {
        if( configurationName == null )
        {
            throw new NullPointerException( "[DataSourceConfigurationManager - createDataSourceConfiguration(String, int)] "
                    + "The parameter 'configurationName' must not be  null." );
        }
        // The name is trimmed before the checks, so a name made only of spaces fails as empty.
        configurationName = configurationName.trim();
        if( configurationName.length() == 0 )
        {
            throw new IllegalArgumentException( "[DataSourceConfigurationManager - createDataSourceConfiguration(String, int)] "
                    + "The parameter 'configurationName' must not be empty." );
        }
        if( preferenceScope == ALL_PREFERENCES )
        {
            throw new IllegalArgumentException( "[DataSourceConfigurationManager - createDataSourceConfiguration(String, int)] "
                    + "Invalid value for parameter 'preferenceScope'" );
        }
        // A clash in the scope gets a unique name instead of an error, so the returned
        // configuration may carry a different name than the one requested.
        if( getDataSourceConfiguration( configurationName, preferenceScope ) != null )
        {
            configurationName = getUniqueName( configurationName, preferenceScope );
        }
        DataSourceConfiguration dsc = new DataSourceConfiguration( configurationName );
        saveDataSourceConfiguration( dsc, preferenceScope );
        // Listeners are told only after the configuration has been saved and synced into the scope
        // maps.
        if( changeListeners != null )
        {
            for( int k = 0; k < changeListeners.size(); k++ )
            {
                changeListeners.get( k ).addedDataSourceConfiguration( dsc );
            }
        }
        return dsc;
    }

    /**
     * Remove all given {@link DataSourceConfiguration}s by their names.
     * 
     * @param configs the configurations to remove
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     */
    public static void removeDatasourceConfigurations( DataSourceConfiguration[] configs, int preferenceScope )
    {
        for( int i = 0; i < configs.length; i++ )
        {
            removeDatasourceConfiguration( configs[i].getConfigurationName(), preferenceScope );
        }
    }

    /**
     * Remove a {@link DataSourceConfiguration} with the context of a specific name.
     * 
     * @param configurationName the name of the {@link DataSourceConfiguration}
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @throws SecurityException if it is not allowed to remove configurations from the given preferences scope.
     * @throws IllegalArgumentException if configurationName is null or empty
     */
    public static void removeDatasourceConfiguration( String configurationName, int preferenceScope ) throws IllegalArgumentException, SecurityException
    {
        // Unlike createDataSourceConfiguration, the name is not trimmed here, so it must match the
        // stored name exactly.
        if( configurationName == null || configurationName.length() == 0 )
        {
            throw new IllegalArgumentException( "[DataSourceConfigurationManager - removeDatasourceConfiguration(String, int)] "
                    + "The parameter 'configurationName' must not be empty or null" );
        }
        DataSourceConfiguration dsc = getDataSourceConfiguration( configurationName, preferenceScope );
        if( dsc == null )
        {
            return;
        }
        // A name that is not found returns before this check, so ALL_PREFERENCES with an unknown
        // name returns silently instead of throwing.
        if( preferenceScope == ALL_PREFERENCES )
        {
            throw new IllegalArgumentException( "Invalid value for parameter 'preferenceScope'" );
        }
        if( !isWriteable( preferenceScope ) || !canWrite( preferenceScope, PREF_NODE_PATH + "/" + dsc.getConfigurationName() ) )
        {
            throw new SecurityException( "Preferences node for data source '" + dsc.getConfigurationName() + "' was write protected!" );
        }
        Map<String, DataSourceConfiguration> dataSourceConfigurations = getConfigurationMap( preferenceScope );
        Preferences pref = getPreferences( preferenceScope, true );
        if( BaseUtils.isDebug() )
        {
            BaseUtils.debug( "[DataSourceConfigurationManager] remove configuration \"" + configurationName + "\"" );
        }
        if( pref != null )
        {
            try
            {
                Preferences node = pref.node( dsc.getConfigurationName() );
                node.removeNode();
                pref.put( "timestamp", String.valueOf( System.currentTimeMillis() ) );
                pref.flush();
            }
            catch( BackingStoreException e )
            {
                if( BaseUtils.isError() )
                {
                    BaseUtils.error( "[DataSourceConfigurationManager] remove configuration failed" );
                }
            }
        }
        // The entry is removed from memory even when the backend removal failed and was only
        // logged.
        dataSourceConfigurations.remove( dsc.getConfigurationName() );
        syncAllConfigurations();
        if( changeListeners != null )
        {
            for( int k = 0; k < changeListeners.size(); k++ )
            {
                if( changeListeners.get( k ) != null )
                {
                    changeListeners.get( k ).removedDataSourceConfiguration( dsc );
                }
            }
        }
    }

    /**
     * Import the all {@link DataSourceConfiguration} from a XML file.
     * 
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES} and {@link #SYSTEM_PREFERENCES}.
     * @param fileToImport the file which contains all the configurations.
     * @throws SecurityException if it is not allowed to import configurations to the given preferences
     */
    public static void forceImportDataSourceConfigurations( int preferenceScope, File fileToImport ) throws ReportException, SecurityException
    {
        DataSourceConfigurationXMLFileStore store = new DataSourceConfigurationXMLFileStore( fileToImport );
        DataSourceConfiguration[] dscArray = store.readDataSourceConfigurationFromXML();
        for( DataSourceConfiguration cnfg : dscArray )
        {
            // Existence is checked in the combined scope, but removal targets only the given
            // scope. removeDatasourceConfiguration returns quietly when the name is not there.
            if( exists( cnfg.getConfigurationName() ) )
            {
                removeDatasourceConfiguration( cnfg.getConfigurationName(), preferenceScope );
            }
        }
        // After the removals above, ignoreIfExist only skips names that appear more than once in
        // the file. The first one is saved and later ones with the same name are skipped.
        saveConfigurations( dscArray, preferenceScope, true );
    }

    /**
     * Import the all {@link DataSourceConfiguration} from a XML file.<br>
     * All configurations with a name, that already exist for the given scope will be imported under a unique name.
     * 
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @param importFile the file which contains all the configurations.
     * @throws SecurityException if it is not allowed to import configurations to the given preferences
     */
    public static void importDataSourceConfigurations( int preferenceScope, File importFile ) throws ReportException
    {
        importDataSourceConfigurations( preferenceScope, importFile, false );
    }

    /**
     * Import the all {@link DataSourceConfiguration} from a XML file.<br>
     * {@link DataSourceConfiguration}s contained in the XML which shares the name with an existing
     * {@link DataSourceConfiguration}, will be imported under a unique name, if <code>ignoreIfExist</code> is set to false.
     * 
     * @param preferenceScope the mode to store the {@link DataSourceConfiguration} to.<br>
     *            The possible values are: {@link #USER_PREFERENCES}, {@link #SYSTEM_PREFERENCES} and {@link #TEMPORARY_PREFERENCES}.
     * @param importFile the file which contains all the configurations.
     * @param ignoreIfExist skip the importing of {@link DataSourceConfiguration} which name already exist in the same given scope
     * @throws SecurityException if it is not allowed to import configurations to the given preferences
     */
    public static void importDataSourceConfigurations( int preferenceScope, File importFile, boolean ignoreIfExist ) throws ReportException,
            SecurityException
    {
        DataSourceConfigurationXMLFileStore store = new DataSourceConfigurationXMLFileStore( importFile );
        DataSourceConfiguration[] dscArray = store.readDataSourceConfigurationFromXML();
        saveConfigurations( dscArray, preferenceScope, ignoreIfExist );
    }

    /**
     * Export the given {@link DataSourceConfiguration}s into an XML file.
     * 
     * @param configs the arrays of DataSourceConfigurations
     * @param exportFile the file where you want to export the datasourceConfigurations into.
     */
    public static void exportDataSourceConfigurations( DataSourceConfiguration[] configs, File exportFile ) throws ReportException
    {
        DataSourceConfigurationXMLFileStore store = new DataSourceConfigurationXMLFileStore( exportFile );
        store.saveDataSourceConfigurationToXML( configs );
    }

    /**
     * Get the preferences node of a scope.
     * 
     * @param preferenceScope the scope
     * @param nullIfUnavailable return null instead of throwing for the scopes without a preferences node
     * @return the preferences node or null
     */
    private static Preferences getPreferences( int preferenceScope, boolean nullIfUnavailable ) throws IllegalArgumentException
    {
        switch( preferenceScope )
        {
            case SYSTEM_PREFERENCES :
                return PreferencesUtils.systemRoot().node( PREF_NODE_PATH );
            case USER_PREFERENCES :
                return PreferencesUtils.userRoot().node( PREF_NODE_PATH );
            case USER_SESSION :
            case TEMPORARY_PREFERENCES :
                // With nullIfUnavailable false, these scopes fall through to default and throw.
                if( nullIfUnavailable )
                    return null;
            default :
                throw ArgumentChecks.illegalArgument( preferenceScope, "preferenceScope", null );
        }
    }

    /**
     * Load the existing {@link DataSourceConfiguration}s from the {@link Preferences} Tree.
     * 
     * @param preferenceScope The Preference Scope where to search
     * @return the loaded configurations
     */
    private static Map<String, DataSourceConfiguration> loadConfigurations( int preferenceScope )
    {
        Map<String, DataSourceConfiguration> elements = new ConcurrentHashMap<>();
        if( !isReadable( preferenceScope ) )
        {
            BaseUtils.warning( "can not read from Preferences to get datasource info!" );
            return elements;
        }
        Preferences rootNode = getPreferences( preferenceScope, false );
        String[] keys;
        try
        {
            keys = rootNode.childrenNames();
            // if Preferences tree is empty this is an Array with length 0
            if( keys.length > 0 )
            {
                // for all Configurations in Preferences
                for( int j = 0; j < keys.length; j++ )
                {
                    String configurationName = keys[j];
                    Preferences configurationNode = rootNode.node( configurationName );
                    // Each configuration node is synced before its keys are read, so entries
                    // written by another process are picked up.
                    configurationNode.sync();
                    String[] properties = configurationNode.keys();
                    // A configuration node without keys is removed from the backend and never
                    // becomes a configuration. A failure here is only printed.
                    if( properties.length == 0 )
                    {
                        try
                        {
                            configurationNode.removeNode();
                            configurationNode.flush();
                        }
                        catch( Throwable e )
                        {
                            BaseUtils.printStackTrace( e );
                        }
                    }
                    else
                    {
                        DataSourceConfiguration newConfiguration = new DataSourceConfiguration( configurationName );
                        // Quiet mode is switched on only while the stored properties are added,
                        // and off again once the configuration is complete.
                        newConfiguration.setQuiet( true );
                        elements.put( configurationName, newConfiguration );
                        for( int k = 0; k < properties.length; k++ )
                        {
                            // A key that disappears between keys() and get() yields an empty value
                            // instead of null.
                            String value = configurationNode.get( properties[k], "" );
                            if( properties[k].equals( "password" ) )
                            {
                                value = Encryption.decrypt( value );
                            }
                            newConfiguration.addProperty( properties[k], value );
                        }
                        newConfiguration.setQuiet( false );
                    }
                }
            }
            else
            {
                if( BaseUtils.isDebug() )
                {
                    // This label only tells system apart from every other scope. It is used for
                    // the debug message and nothing else.
                    String scope = (preferenceScope == SYSTEM_PREFERENCES) ? " system " : " user ";
                    BaseUtils.debug( "no datasource configuration for" + scope + "scope" );
                }
            }
        }
        catch( BackingStoreException e )
        {
            if( BaseUtils.isError() )
            {
                BaseUtils.error( "[DataSourceConfigurationManager] - load configuration failed" );
            }
        }
        return elements;
    }

    /**
     * Sync the {@link #allConfigurations} with overwriting user preferences over system preferences.
     */
    private static synchronized void syncAllConfigurations()
    {
        // The order of the putAll calls sets precedence: temporary entries override user entries,
        // which override system entries with the same name. The overlay is built in a new map and
        // then swapped in, so concurrent readers never see it half filled.
        Map<String, DataSourceConfiguration> configurations = new ConcurrentHashMap<>( systemConfigurations );
        configurations.putAll( userConfigurations );
        configurations.putAll( temporaryConfigurations );
        allConfigurations = configurations;
    }

    /**
     * Checks if a preference scope has changes in preferences and reloads it if needed.
     * 
     * @param preferenceScope the scope to check
     */
    private static void refreshScope( int preferenceScope ) throws IllegalArgumentException
    {
        // Index 0 holds system and index 1 holds user in both lastTimestamps and lastCheckTimes.
        int arrayIndex = 0; // 0==system, 1==user
        switch( preferenceScope )
        {
            case SYSTEM_PREFERENCES :
                arrayIndex = 0;
                break;
            case USER_PREFERENCES :
                arrayIndex = 1;
                break;
            case USER_SESSION :
            case TEMPORARY_PREFERENCES :
                return;
            case ALL_PREFERENCES :
                // System is refreshed before user. The first setScopeMap call then leaves
                // allConfigurations alone while userConfigurations is still null, and the second
                // call builds the overlay once both maps exist.
                refreshScope( SYSTEM_PREFERENCES );
                refreshScope( USER_PREFERENCES );
                return;
            default :
                throw ArgumentChecks.illegalArgument( preferenceScope, "preferenceScope", null );
        }
        // Each of the system and user scopes hits the preferences backend at most once every 30000
        // ms (30 seconds). Both lastCheckTimes entries start at 0, so the first call for a scope
        // always gets through.
        if( lastCheckTimes[arrayIndex] + 30000 >= System.currentTimeMillis() )
        {
            return;
        }
        try
        {
            // The check time is set before any backend access, so a read or sync failure is also
            // throttled and retried no sooner than 30 seconds later.
            lastCheckTimes[arrayIndex] = System.currentTimeMillis();
            if( !isReadable( preferenceScope ) )
            {
                // An unreadable scope becomes an empty map. The timestamp is left alone, so the
                // scope loads again once it is readable and the throttle has passed.
                setScopeMap( preferenceScope, new ConcurrentHashMap<>() );
                return;
            }
            Preferences pref = getPreferences( preferenceScope, false );
            pref.sync();
            // If no timestamp is stored, the value is -1. lastTimestamps starts at 0, so the first
            // check still loads the scope. After that, a timestamp that stays missing keeps
            // matching -1 and causes no reload.
            String timestampString = pref.get( "timestamp", "-1" );
            long newTimestamp = Long.parseLong( timestampString );
            if( lastTimestamps[arrayIndex] != newTimestamp )
            {
                lastTimestamps[arrayIndex] = newTimestamp;
                Map<String, DataSourceConfiguration> configurations;
                try
                {
                    configurations = loadConfigurations( preferenceScope );
                }
                catch( Throwable e )
                {
                    if( BaseUtils.isWarning() )
                    {
                        BaseUtils.warning( e );
                    }
                    configurations = new ConcurrentHashMap<>();
                    // Parking the check time near Long.MAX_VALUE makes the 30-second test in this
                    // method pass on every later call, so a scope whose load threw is not reloaded
                    // again for the life of the process. The sum cannot overflow: (Long.MAX_VALUE
                    // - 300000) + 30000 is still below Long.MAX_VALUE.
                    lastCheckTimes[arrayIndex] = Long.MAX_VALUE - 300000; // after a failure this scope is not loaded again
                }
                setScopeMap( preferenceScope, configurations );
            }
        }
        catch( BackingStoreException | SecurityException e )
        {
            // Backend and permission failures empty the scope. The check time set above delays the
            // next try by 30 seconds.
            setScopeMap( preferenceScope, new ConcurrentHashMap<>() );
            BaseUtils.printStackTrace( e );
        }
    }

    /**
     * Set the configuration map of the system or user scope and resync all configurations once both are set.
     * 
     * @param preferenceScope the scope
     * @param elements the configurations of the scope
     */
    private static void setScopeMap( int preferenceScope, Map<String, DataSourceConfiguration> elements )
    {
        switch( preferenceScope )
        {
            case SYSTEM_PREFERENCES :
                systemConfigurations = elements;
                break;
            case USER_PREFERENCES :
                userConfigurations = elements;
                break;
        }
        // Until both maps have been set once, allConfigurations is not rebuilt from them.
        if( systemConfigurations != null && userConfigurations != null )
        {
            syncAllConfigurations();
        }
    }

    /**
     * Add a {@link DataSourceConfigurationChangeListener} listener.
     * 
     * @param dscl the listener
     */
    public static void addDataSourceConfigurationListener( DataSourceConfigurationChangeListener dscl )
    {
        if( changeListeners == null )
        {
            changeListeners = new ArrayList<>();
        }
        // The same listener can be added more than once and then receives each event once per
        // registration.
        changeListeners.add( dscl );
    }

    /**
     * Get all {@link DataSourceConfigurationChangeListener}s.
     * 
     * @return the DataSourceConfigurationListeners array
     */
    public static DataSourceConfigurationChangeListener[] getDataSourceConfigurationListeners()
    {
        if( changeListeners == null )
        {
            return new DataSourceConfigurationChangeListener[0];
        }
        DataSourceConfigurationChangeListener[] dscls = new DataSourceConfigurationChangeListener[changeListeners.size()];
        // Callers get a separate array, so changes to it do not affect the registered listeners.
        return changeListeners.toArray( dscls );
    }

    /**
     * Remove a {@link DataSourceConfigurationChangeListener}.
     * 
     * @param dscl the listener to remove
     */
    public static void removeDataSourceConfigurationListener( DataSourceConfigurationChangeListener dscl )
    {
        if( changeListeners == null )
        {
            return;
        }
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        changeListeners.remove( dscl );
    }

    /**
     * Fires the property changed event to all registered {@link DataSourceConfigurationChangeListener}.
     * 
     * @param configuration the DataSourceConfiguration where the change happens
     * @param property the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    @SuppressWarnings("javadoc")
    static void firePropertyChanged( DataSourceConfiguration configuration, String property, String oldValue, String newValue )
    {
        // Events fire only for configurations held in one of the scope maps. A configuration that
        // has not been saved yet produces no events.
        if( ( temporaryConfigurations == null || !temporaryConfigurations.containsValue( configuration ) )
                && ( userConfigurations == null || !userConfigurations.containsValue( configuration ) )
                && ( systemConfigurations == null || !systemConfigurations.containsValue( configuration ) ) )
        {
            return;
        }
        // Null and empty values count as equal, so a change from null to "" fires no event.
        if( oldValue == null )
        {
            oldValue = "";
        }
        if( newValue == null )
        {
            newValue = "";
        }
        if( changeListeners != null )
        {
            if( !oldValue.equals( newValue ) )
            {
                for( int i = 0; i < changeListeners.size(); i++ )
                {
                    changeListeners.get( i ).propertyChanged( configuration, property, oldValue, newValue );
                }
            }
        }
    }

    /**
     * Open the global {@link DataSourceManagerDialog} The given {@link DataSourceConfiguration} will be in focus after
     * the dialog opens.
     * 
     * @param owner the parent component for the dialog
     * @param dsc the data source configuration to select
     */
    public static void openDataSourceManagerDialog( Frame owner, DataSourceConfiguration dsc )
    {
        DataSourceManagerDialog.execute( owner, dsc );
    }

    /**
     * Open the global {@link DataSourceManagerDialog} The given {@link DataSourceConfiguration} will be in focus after
     * the dialog opens.
     * 
     * @param owner the parent component for the dialog
     * @param dsc the data source configuration to select
     */
    public static void openDataSourceManagerDialog( Dialog owner, DataSourceConfiguration dsc )
    {
        DataSourceManagerDialog.execute( owner, dsc );
    }

    /**
     * Open the global {@link ReportDataSourceDialog}.<br>
     * The given {@link DataSourceConfiguration} will be in focus after the dialog opens.
     * 
     * @param owner the parent component for the dialog
     * @param dsc the data source configuration to select
     * @return the data source configuration returned by the dialog
     */
    public static DataSourceConfiguration openReportDataSourceDialog( Frame owner, DataSourceConfiguration dsc )
    {
        return ReportDataSourceDialog.execute( owner, dsc );
    }

    /**
     * Get the singleton instance.
     * 
     * @return the instance
     */
    static DataSourceConfigurationManager getInstance()
    {
        return instance;
    }
}
