package com.inet.report.config.datasource;

import com.inet.annotations.PluginApi;
import com.inet.annotations.PublicApi;
import com.inet.classloader.LoaderUtils;
import com.inet.classloader.UpdateableClassLoader;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseConfiguration;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;
import com.inet.report.i18n.ReportErrorCode;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import javax.annotation.Nonnull;

/**
 * A DataSourceConfiguration is the stored versions of the JDBC DSN.
 */
@PluginApi
@PublicApi
public class DataSourceConfiguration implements Serializable, Comparable
{
    /**
     * The identifier for the catalog of a specific jdbc driver connection.
     */
    public static final String PROPERTY_CATALOG = "catalog";

    /**
     * The identifier for the user property of a specific jdbc driver connection.
     */
    public static final String PROPERTY_USER = "user";

    /**
     * The identifier for the password property of a specific jdbc driver connection.
     */
    public static final String PROPERTY_PASSWORD = "password";

    /**
     * If the password should be saved in client user account configuration.
     */
    public static final String PROPERTY_SAVE_PASSWORD = "savePassword";

    /**
     * The identifier for the URL of a specific jdbc driver connection.
     */
    public static final String PROPERTY_URL = "url";

    /**
     * The identifier for the SQL92 property of a specific jdbc driver connection.
     */
    public static final String PROPERTY_SUPPORTS_SQL92 = "supportsSQL92";

    /**
     * The identifier for the OrderBy property of a specific jdbc driver connection.
     */
    public static final String PROPERTY_SUPPORTS_ORDERBY = "supportsOrderBy";

    /**
     * The identifier for the Where property of a specific jdbc driver connection.
     *
     */
    public static final String PROPERTY_SUPPORTS_WHERE = "supportsWhere";

    /**
     * The identifier for the DriverLibrary of a specific jdbc driver connection.
     */
    public static final String PROPERTY_DRIVER_LIBRARY = "driverLibrary";

    /**
     * The identifier for the DriverClassname of a specific jdbc driver connection.
     */
    public static final String PROPERTY_DRIVER_CLASSNAME = "driverClassName";

    /**
     * The identifier for the DatabaseClassname of a specific jdbc driver connection.
     */
    public static final String PROPERTY_DATABASE_CLASSNAME = "databaseClassName";

    /**
     * The identifier for the QuotesLower of a specific jdbc driver connection.
     */
    public static final String PROPERTY_QUOTES_LOWER_CASE = "quotesLowerCase";

    /**
     * The identifier for the UseParenthesesForJoin of a specific jdbc driver connection.
     */
    public static final String PROPERTY_USE_PARENTHESES_FOR_JOIN = "supportsParenthesesForJoin";

    /**
     * The identifier for the identifierQuoteString property of a specific jdbc driver connection.
     */
    public static final String PROPERTY_IDENTIFIER_QUOTE_STRING = "identifierQuoteString";

    /**
     * The identifier for the property escapeEverything of a specific jdbc driver connection.
     */
    public static final String PROPERTY_ESCAPE_EVERYTHING = "escapeEverything";

    /**
     * For JDBC connection pools like DBCP a validation query can be defined.
     */
    public static final String PROPERTY_VALIDATION_QUERY = "validationQuery";

    /**
     * The support of alias names.
     */
    public static final String PROPERTY_ALIASTOKEN = "aliasToken";
    public static final String PROPERTY_INITSQL = "initSQL";

    /**
     * The identifier name for a specific DSN pull down collection. For example "JDBC for Oracle"
     */
    private final String configurationName;

    /**
     * The classname of the JDBC Driver.
     */
    private String driverClassName      = "";

    /**
     * The classname of the implementation of the Database interface
     */
    private String databaseClassname    = "";

    /**
     * A semicolon separated list of URLs or CLASSPATHs to driver libraries.
     */
    private String driverLibrary        = "";

    /**
     * The URL of the specific DSN. For example "jdbcodbc:ODBCName"
     */
    private String url                  = "";

    /**
     * The catalog property of the specific DSN.
     */
    private String catalog              = "";

    /**
     * Not kept in the properties table. getProperty and getProperties expose it as "true" or
     * "false".
     */
    private boolean savePassword = true;

    /**
     * Database specific information witch need from the ReportEngine.
     */
    private DatabaseConfiguration databaseConfiguration = DatabaseConfiguration.getDefault();

    /**
     * The driver specific properties of the DSN, for example user and password.
     */
    private Properties properties       = new Properties();

    /**
     * The constructor. Set the optional name of the configuration. If this parameters is
     * null then it is set into an empty String.
     * @param configName The name of this configurations
     */
    public DataSourceConfiguration(String configName)
    {
        // User and password always start as empty strings, so they are listed in
        // getDriverSpecificProperties. getConnection strips empty values before passing them to
        // the driver.
        properties.put(PROPERTY_USER, "");
        properties.put(PROPERTY_PASSWORD, "");
        // The name is never null, because hashCode, compareTo and toString use it without checks.
        this.configurationName = (configName == null)? "" : configName;
    }

    /**
     * The Constructor. Set the name and driver class name. If this parameters is
     * null then it is set into an empty String.
     * @param configName The name of this configuration
     * @param driverClassName The name of the class that implements the JDBC driver.
     */
    public DataSourceConfiguration(String configName, String driverClassName)
    {
        this(configName);
        this.driverClassName = (driverClassName == null)? "" : driverClassName;
    }

    /**
     * Return the database specific information.
     *
     * @return the database specific information.
     */
    @Nonnull
    public DatabaseConfiguration getDatabaseConfiguration()
    {
        // Returns a clone, so changes made by the caller do not reach this configuration. Use the
        // setters here, which also fire change events.
        return (DatabaseConfiguration) databaseConfiguration.clone();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only the name is hashed. Equal objects always share a name, so the contract holds.
        // Configurations that differ in other fields can still collide.
        return configurationName.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        // Requires the exact class, so a subclass instance never equals a base instance.
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        DataSourceConfiguration other = (DataSourceConfiguration)obj;
        return Objects.equals( configurationName, other.configurationName )
            && Objects.equals( catalog, other.catalog )
            && Objects.equals( driverLibrary, other.driverLibrary )
            && Objects.equals( databaseClassname, other.databaseClassname )
            && Objects.equals( databaseConfiguration, other.databaseConfiguration )
            && Objects.equals( driverClassName, other.driverClassName )
            && Objects.equals( properties, other.properties )
            && Objects.equals( url, other.url )
            && ( savePassword == other.savePassword );
    }

    /**
     * Put all default values from the corresponding stylesheet to this configuration.
     *
     * @param dss the object contain the default values.
     */
    public void putStylesheetDefaultValues( DriverStyleSheet dss )
    {
        // URL and driver class go first, then every style sheet property with its default. All go
        // through addProperty, so reserved keys reach their fields and events fire.
        addProperty( PROPERTY_URL, dss.getUrl() );
        addProperty( PROPERTY_DRIVER_CLASSNAME, dss.getDriverClassName() );
        for( int i = 0; i < dss.getPropertyCount(); i++ )
        {
            DriverProperty p = dss.getDriverProperty( i );
            addProperty( p.getName(), p.getDefaultValue() );
        }
    }

    /**
     * Add a property to this DataSourceConfiguration.
     * @param key The property name.
     * @param value The property value.
     */
    public void addProperty( String key, String value )
    {
        // The key must be non-null and non-empty. For keys that end up in the properties table, a
        // null value throws NullPointerException, because Properties does not accept null values.
        if(key == null)
            throw new NullPointerException("The DataSource configuration property must not be null.");
        if(key.length() == 0)
            throw new IllegalArgumentException("The DataSource configuration property must not be empty.");

        // Fired before routing, with the old value taken from getProperty, even when the value is
        // unchanged. For keys routed to a setter that fires its own event, listeners receive a
        // second event.
        DataSourceConfigurationManager.firePropertyChanged(this, key, getProperty(key), value);

        // Boolean keys are enabled only by the exact string "true". Any other text, including
        // "TRUE" or null, disables them.
        if( key.equals( PROPERTY_SUPPORTS_SQL92 ) )
        {
            setUseSQL92syntax( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_SUPPORTS_ORDERBY ) )
        {
            setUseOrderBy( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_SUPPORTS_WHERE ) )
        {
            setUseWhereClause( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_SUPPORTS_SQL92 ) )
        {
            setUseSQL92syntax( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_QUOTES_LOWER_CASE ) )
        {
            setUseQuoteLowerCase( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_USE_PARENTHESES_FOR_JOIN ) )
        {
            setUseParenthesiseForJoin( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_DRIVER_LIBRARY ) )
        {
            setDriverLibrary(value);
            return;
        }

        if( key.equals( PROPERTY_DRIVER_CLASSNAME ) )
        {
            // Stored as given, without the null-to-empty conversion the constructor applies.
            driverClassName = value;
            return;
        }

        if( key.equals( PROPERTY_DATABASE_CLASSNAME ) )
        {
            databaseClassname = value;
            return;
        }

        if( key.equals( PROPERTY_IDENTIFIER_QUOTE_STRING ) )
        {
            setIdentifierQuoteString( value );
            return;
        }

        if( key.equals( PROPERTY_ALIASTOKEN ) )
        {
            setAliasToken( value );
            return;
        }

        if( key.equals( PROPERTY_URL ) )
        {
            this.url = value;
            return;
        }

        if( key.equals( PROPERTY_CATALOG ) )
        {
            this.catalog = value;
            return;
        }

        if( key.equals( PROPERTY_ESCAPE_EVERYTHING ) )
        {
            setUseEscapeEverything( "true".equals( value ) );
            return;
        }

        if( key.equals( PROPERTY_SAVE_PASSWORD ) )
        {
            setSavePassword( "true".equals( value ) );
            return;
        }

        //other properties are handled in a common way
        this.properties.put( key, value );
    }

    /**
     * Add properties to this DataSourceConfiguration.
     * @param properties The new properties to set or update.
     */
    public void addProperties( Properties properties )
    {
        // A null table is ignored.
        if( properties == null )
        {
            return;
        }

        // collect all keys first
        Object[] keys = properties.keySet().toArray();
        for( int i = 0; i < keys.length; i++ )
        {
            String key = (String)keys[i];
            // Empty keys are skipped, because addProperty would throw on them. Keys and values
            // must be Strings, otherwise the casts throw ClassCastException.
            if( key.length() > 0 )
            {
                addProperty( key, (String)properties.get( keys[i] ) );
            }
        }
    }

    /**
     * Changes if the OrderBy Clause should be used or not.
     * @return Returns true if OrderBy Clauses should be used else false;
     */
    public boolean isUseOrderBy()
    {
        return databaseConfiguration.isUseOrderBy();
    }

    /**
     * Changes if the OrderBy Clause should be used or not.
     * @param useOrderBy True, OrderBy Clauses should be used.
     */
    public void setUseOrderBy( boolean useOrderBy )
    {
        DataSourceConfigurationManager.firePropertyChanged(this,PROPERTY_SUPPORTS_ORDERBY, Boolean.toString(isUseOrderBy()), Boolean.toString(useOrderBy));
        databaseConfiguration.setUseOrderBy( useOrderBy, true );
    }

    /**
     * Is using parenthesis for joins are supported by the database?
     * @return True, if joins needs parenthese to work
     */
    public boolean isUseParenthesiseForJoin()
    {
        return databaseConfiguration.isUseParenthesiseForJoin();
    }

    /**
     * Is using parenthesis for joins are supported by the database?
     * @param use True, if joins needs parenthese to work
     */
    public void setUseParenthesiseForJoin( boolean use )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_USE_PARENTHESES_FOR_JOIN, Boolean.toString(isUseParenthesiseForJoin()), Boolean.toString(use));
        databaseConfiguration.setUseParenthesiseForJoin( use, true );
    }

    /**
     * Should field and table names be in lower case.
     * @return Return true if field and table names are In lower case else false. This does not affect
     *         the named parameters.
     */
    public boolean isUseQuoteLowerCase()
    {
        return databaseConfiguration.isUseQuoteLowerCase();
    }

    /**
     * Should field and table names be in lower case.
     * @param useQuoteLowerCase true if field and table names are in lower case else false. This does not affect
     *         the named parameters.
     */
    public void setUseQuoteLowerCase( boolean useQuoteLowerCase )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_QUOTES_LOWER_CASE, Boolean.toString(isUseQuoteLowerCase()), Boolean.toString(useQuoteLowerCase));
        databaseConfiguration.setUseQuoteLowerCase( useQuoteLowerCase, true );
    }

    /**
     * Is the database ANSI SQL 92 compliant?
     *
     * @return True, if JDBC calls will be limited to ANSI SQL 92 commands only.
     */
    public boolean isUseSQL92syntax()
    {
        return databaseConfiguration.isUseSQL92syntax();
    }

    /**
     * Should the driver use SQL92 syntax commands?
     * @param useSQL92 True if ANSI SQL 92 syntax, false if the optimize SQL command can used.
     */
    public void setUseSQL92syntax( boolean useSQL92 )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_SUPPORTS_SQL92, Boolean.toString(isUseSQL92syntax()), Boolean.toString(useSQL92));
        databaseConfiguration.setUseSQL92syntax( useSQL92, false, true );
    }

    /**
     * Changes if the Where Clause should be used or not.
     * @return Returns true if Where Clauses should be used else false;
     */
    public boolean isUseWhereClause()
    {
        return databaseConfiguration.isUseWhereClause();
    }

    /**
     * Changes if the Where Clause should be used or not.
     * @param useWhereClause True, if Where Clauses should be used.
     */
    public void setUseWhereClause( boolean useWhereClause )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_SUPPORTS_WHERE, Boolean.toString( isUseWhereClause() ), Boolean.toString( useWhereClause ) );
        databaseConfiguration.setUseWhereClause( useWhereClause, true );
    }

    /**
     * Get the support of alias names.
     * @return the support of alias names
     */
    public String getAliasToken()
    {
        return databaseConfiguration.getAliasToken();
    }

    /**
     * Sets the support of alias names.
     *
     * @param aliasToken The new alias token.
     */
    public void setAliasToken( String aliasToken )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_ALIASTOKEN, getAliasToken(), aliasToken);
        databaseConfiguration.setAliasToken( aliasToken, true );
    }

    /**
     * Should most reserved words, table and column names be quoted in SQL queries?
     * @return true if most reserved words, table and column names be quoted in SQL queries. Not Quoted included words
     * like PI.
     */
    public boolean isUseEscapeEverything()
    {
        return databaseConfiguration.isUseEscapeEverything();
    }

    /**
     * Should most reserved words, table and column names be quoted in SQL queries?
     * @param escapeEverything True, if most reserved words, table and column names be quoted in SQL queries. Not Quoted included words
     * like PI.
     */
    public void setUseEscapeEverything(boolean escapeEverything)
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_ESCAPE_EVERYTHING, Boolean.toString( isUseEscapeEverything() ), Boolean.toString( escapeEverything ) );
        databaseConfiguration.setUseEscapeEverything( escapeEverything, true );
    }

    /**
     * Gets identifier quote string that is used by the given database.
     * It is sometimes called "quotation mark."
     *
     * @return The identifier quote string that is used by the database.
     */
    public String getIdentifierQuoteString()
    {
        return databaseConfiguration.getIdentifierQuoteString();
    }

    /**
     * Sets the identifier quote string that is used by the given database.
     * It is sometimes called "quotation mark."
     *
     * @param quoteString The new quote string is.
     */
    public void setIdentifierQuoteString( String quoteString )
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_IDENTIFIER_QUOTE_STRING, getIdentifierQuoteString(), quoteString);
        databaseConfiguration.setIdentifierQuoteString( quoteString, true );
    }

    /**
     * Returns the name of the driver class.
     * @return Get the name of the class that implements the JDBC driver.
     */
    public String getDriverClassname()
    {
        return this.driverClassName;
    }

    /**
     * Returns the name of the database class.
     * @return Get the name of the class that implements the Database interface.
     */
    public String getDatabaseClassname()
    {
        return this.databaseClassname;
    }

    /**
     * Set the name of the JDBC driver class.
     * @param className The new name of the class that implements the JDBC driver.
     */
    public void setDriverClassname(String className)
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_DRIVER_CLASSNAME, getDriverClassname(), className);
        // Null is stored as is. getConnection treats a null or blank class name as "no driver".
        this.driverClassName = className;
    }

    /**
     * Set the name of the class that implements the Database interface for this configuration.
     * @param className the full qualified name of the class that implements the Database interface.
     */
    public void setDatabaseClassname( String className )
    {
        DataSourceConfigurationManager.firePropertyChanged( this, PROPERTY_DATABASE_CLASSNAME, getDatabaseClassname(), className );
        // Null becomes "", so getProperties can put the value into a Properties table, which
        // rejects null.
        if( className == null )
        {
            this.databaseClassname = "";
        }
        else
        {
            this.databaseClassname = className;
        }
    }

    /**
     * Returns the name of the selected DSN Config.
     * @return The configuration name.
     */
    public String getConfigurationName()
    {
        return this.configurationName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return this.configurationName;
    }

    /**
     * Get the URL property file the selected DSN Config. That URL depend
     * from the JDBC driver.
     * @return the driver specific property.
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * Set the URL property for the selected DSN Config. That URL depend
     * from the JDBC driver.
     * @param url the new URL
     */
    public void setUrl(String url)
    {
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_URL, getUrl(), url);
        this.url = url;
    }

    /**
     * Gets the properties of the DataSourceConfiguration. The caller can changes the returned
     * properties without affect this DataSourceConfiguration.
     * @return Returns the properties.
     */
    public Properties getProperties()
    {
        // The clone keeps caller edits away from this configuration. The field values and flags
        // written below overwrite any table entry with the same key.
        Properties newProperties = (Properties)this.properties.clone();
        // The setters and addProperty can store null in these fields; null is written as "",
        // because Properties rejects null values.
        newProperties.put(PROPERTY_DRIVER_CLASSNAME, driverClassName!=null?driverClassName:"");
        newProperties.put(PROPERTY_DATABASE_CLASSNAME, databaseClassname!=null?databaseClassname:"");
        newProperties.put(PROPERTY_DRIVER_LIBRARY, getDriverLibrary());
        newProperties.put(PROPERTY_URL, url!=null?url:"");
        newProperties.put(PROPERTY_CATALOG, catalog!=null?catalog:"");
        newProperties.put(PROPERTY_SAVE_PASSWORD, savePassword?"true":"false");
        newProperties.put(PROPERTY_SUPPORTS_SQL92, databaseConfiguration.isUseSQL92syntax()?"true":"false");
        newProperties.put(PROPERTY_SUPPORTS_ORDERBY, databaseConfiguration.isUseOrderBy()?"true":"false");
        newProperties.put(PROPERTY_SUPPORTS_WHERE, databaseConfiguration.isUseWhereClause()?"true":"false");
        newProperties.put(PROPERTY_USE_PARENTHESES_FOR_JOIN, databaseConfiguration.isUseParenthesiseForJoin()?"true":"false");
        newProperties.put(PROPERTY_QUOTES_LOWER_CASE, databaseConfiguration.isUseQuoteLowerCase()?"true":"false");
        // Null quote string and alias token are written as "", because Properties rejects null
        // values.
        newProperties.put(PROPERTY_IDENTIFIER_QUOTE_STRING, databaseConfiguration.getIdentifierQuoteString()!=null?databaseConfiguration.getIdentifierQuoteString():"");
        newProperties.put(PROPERTY_ALIASTOKEN, databaseConfiguration.getAliasToken()!=null?databaseConfiguration.getAliasToken():"");
        newProperties.put(PROPERTY_ESCAPE_EVERYTHING, databaseConfiguration.isUseEscapeEverything()?"true":"false");
        return newProperties;
    }

    /**
     * Gets the names of the driver specific properties of the DataSourceConfiguration.
     * @return Returns the property names.
     */
    public String[] getDriverSpecificProperties()
    {
        // Lists only the properties table, so routed keys such as url or catalog are absent. User
        // and password are present from the constructor.
        Object[] propertyKeys = properties.keySet().toArray();
        String[] keys = new String[propertyKeys.length];
        for (int i = 0; i < keys.length; i++) {
			keys[i] = propertyKeys[i].toString();
		}

        return keys;
    }

    /**
     * Get the value of property.
     * @param key The property name.
     * @return Get the value of property.
     */
    public String getProperty(String key)
    {
        // the first lookup value are the properties
        String property = this.properties.getProperty(key);
        // The table takes precedence over the fields. The key must not be null, because the table
        // lookup throws on a null key before the switch.
        if( property != null )
        {
            return property;
        }

        switch( key )
        {
            case PROPERTY_DRIVER_CLASSNAME:
                return this.driverClassName;

            case PROPERTY_DATABASE_CLASSNAME:
                return this.databaseClassname;

            case PROPERTY_DRIVER_LIBRARY:
                return this.driverLibrary;

            case PROPERTY_URL:
                return this.url;

            case PROPERTY_CATALOG:
                return this.catalog;

            case PROPERTY_SAVE_PASSWORD:
                return savePassword ? "true" : "false";

            case PROPERTY_SUPPORTS_SQL92:
                return databaseConfiguration.isUseSQL92syntax() ? "true" : "false";

            case PROPERTY_SUPPORTS_ORDERBY:
                return databaseConfiguration.isUseOrderBy() ? "true" : "false";

            case PROPERTY_SUPPORTS_WHERE:
                return databaseConfiguration.isUseWhereClause() ? "true" : "false";

            case PROPERTY_USE_PARENTHESES_FOR_JOIN:
                return databaseConfiguration.isUseParenthesiseForJoin() ? "true" : "false";

            case PROPERTY_QUOTES_LOWER_CASE:
                return databaseConfiguration.isUseQuoteLowerCase() ? "true" : "false";

            case PROPERTY_IDENTIFIER_QUOTE_STRING:
                return databaseConfiguration.getIdentifierQuoteString() != null ? databaseConfiguration.getIdentifierQuoteString() : "";

            case PROPERTY_ALIASTOKEN:
                return databaseConfiguration.getAliasToken() != null ? databaseConfiguration.getAliasToken() : "";

            case PROPERTY_ESCAPE_EVERYTHING:
                return databaseConfiguration.isUseEscapeEverything() ? "true" : "false";
        }
        // An unknown key with no table entry yields "", never null.
        return "";
    }

    /**
     * Get the catalog name of the DataSourceConfiguration.
     * @return the catalog name of the DataSourceConfiguration.
     */
    public String getCatalog()
    {
        return this.catalog;
    }

    /**
     * Set the catalog name of the DataSourceConfiguration.
     * @param catalog the catalog name of the DataSourceConfiguration.
     */
    public void setCatalog(String catalog)
    {
        // Null is normalized before the event, so listeners see "" and not null.
        if(catalog == null)
            catalog = "";
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_CATALOG, getCatalog(), catalog);
        this.catalog = catalog;
    }

    /**
     * Gets the user name of the DataSourceConfiguration.
     * @return The user name of the DataSourceConfiguration.
     */
    public String getUser()
    {
        return properties.getProperty(PROPERTY_USER, "");
    }

    /**
     * Sets the user name of the DataSourceConfiguration.
     * @param user The user name of the DataSourceConfiguration.
     */
    public void setUser(String user)
    {
        if(user == null)
            user = "";
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_USER, getUser(), user);
        properties.setProperty(PROPERTY_USER, user);
    }

    /**
     * Gets the password of the DataSourceConfiguration.
     * @return The password of the DataSourceConfiguration.
     */
    public String getPassword()
    {
        return properties.getProperty(PROPERTY_PASSWORD, "");
    }

    /**
     * Sets the password of the DataSourceConfiguration.
     * @param password The password of the DataSourceConfiguration.
     */
    public void setPassword(String password)
    {
        if(password == null)
            password = "";
        DataSourceConfigurationManager.firePropertyChanged(this, PROPERTY_PASSWORD, getPassword(), password);
        properties.setProperty(PROPERTY_PASSWORD, password);
    }

    /**
     * Set if the password should be saved in client user account configuration.
     * @param savePassword true if the password should be saved, otherwise false
     */
    public void setSavePassword(boolean savePassword)
    {
        // Fires no change event. When the value comes through addProperty, that method has already
        // fired one.
        this.savePassword = savePassword;
    }

    /**
     * If the password should be saved in client user account configuration.
     *
     * @return true if the password should be saved
     */
    public boolean isSavePassword()
    {
        return savePassword;
    }

    /**
     * Returns if the connection needs a password.
     * @return true if the connection needs a password, otherwise it returns false
     */
    public boolean isNeedPassword()
    {
    	// Without a matching style sheet a password is assumed to be needed. With one, a password
    	// is needed only if the sheet declares a "password" property.
    	DriverStyleSheet dss = DriverStyleSheetFactory.getInstance(Locale.getDefault()).getDriverStylesheetByDataSourceConfiguration(this);
        if(dss==null)
        {
            return true;
        }
        for (int i = 0; i < dss.getPropertyCount(); i++)
        {
            if("password".equals(dss.getDriverProperty(i).getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a semicolon separated list of URLs or CLASSPATHs pointing to one or several jar Files.
     * The JAR includes a driver.
     * @return the driverLibrary property.
     */
    public String getDriverLibrary()
    {
        return driverLibrary!=null?driverLibrary:"";
    }

    /**
     * Set a semicolon separated list of URLs or CLASSPATHs pointing to one or several jar Files.
     * The JAR includes a driver.
     * @param library the driverLibrary property.
     */
    public void setDriverLibrary(String library)
    {
        // The raw value is stored, possibly null, and getDriverLibrary turns null into "". A
        // non-empty path is added to the updateable class loader on every call, so driver classes
        // can be loaded from it.
        driverLibrary = library;
        String driverPath = getDriverLibrary();
        if(driverPath.length() != 0)
        {
            ((UpdateableClassLoader)LoaderUtils.getUpdateableClassLoader()).addUrlOrPath(driverPath);
        }
    }

    /**
     * Save the current DataSourceConfiguration.
     * @param preferenceScope the scope in which the configuration is saved
     * @throws SecurityException if the preferences could not be saved
     */
    public void save(int preferenceScope) throws SecurityException
    {
        //if the url to a classloader component is active
        if(getDriverLibrary().length() > 0)
        {
            ((UpdateableClassLoader)LoaderUtils.getUpdateableClassLoader()).addUrlOrPath(getDriverLibrary());
        }
        DataSourceConfigurationManager.saveDataSourceConfiguration(this, preferenceScope);
    }

    /**
     * Gets the Driver Object if the JDBC Driver is registered.
     * @param cls The found class of the JDBC Driver
     * @return The found Driver Object or null.
     */
    public static Driver getDriverObject(Class<?> cls)
    {
        // An already-registered driver is reused if its class name matches. The match is by name
        // only, so the same class name loaded by another loader also matches. Otherwise a new
        // instance is created, and any failure yields null.
        Enumeration<Driver> e = DriverManager.getDrivers();
        while(e.hasMoreElements())
        {
            Driver drv = e.nextElement();
            if(drv.getClass().getName().equals(cls.getName()))
            {
                return drv;
            }
        }

        try
        {
            return (Driver)cls.newInstance();
        }
        catch(Throwable t)
        {
            //Ignore
        }
        return null;
    }

    /**
     * Loading through the updateable class loader lets classes from configured driver libraries be
     * found. Any failure yields null.
     */
    public static Driver getDriverObject(String className)
    {
        try
        {
            return getDriverObject(LoaderUtils.getUpdateableClassLoader().loadClass(className));
        }
        catch(Throwable t)
        {
            return null;
        }
    }

    /**
     * Validate that the connection could be used to read data.
     *
     * @throws ClassNotFoundException if the JDBC driver class is not found.
     * @throws ClassCastException if the found class of the JDBC driver dont implements the JDBC interface Driver
     * @throws InstantiationException if the JDBC driver dont have a default constructor
     * @throws IllegalAccessException if the JDBC driver dont have a public default constructor
     * @throws SQLException if the connection could not established.
     *  @throws ReportException if the connection could not established.
     */
    public void validate() throws ClassNotFoundException, ClassCastException, InstantiationException, IllegalAccessException, SQLException, ReportException
    {
        // With a driver class, a real connection is opened and closed again. Without one,
        // getConnection returns null and validation is delegated by reflection to
        // DataSourceValidator, with the database class name and configuration name.
        try(Connection connection = getConnection())
        {
            if( connection == null )
            {
                String className = this.getDatabaseClassname();
                try
                {
                    Class<?> c = LoaderUtils.classForName( "com.inet.report.database.DataSourceValidator", this );
                    Method m = getMethod( c, "validate", new Class[] { String.class, String.class } );
                    m.invoke( null, className, this.configurationName );
                }
                catch( InvocationTargetException ex )
                {
                    // Unwrapped, so the report exception carries the validator's own error and not
                    // the reflection wrapper.
                    throw ReportExceptionFactory.createReportExceptionWithCause( ex.getTargetException() );
                }
                catch( Exception ex )
                {
                    throw ReportExceptionFactory.createReportExceptionWithCause( ex );
                }
            }
        }
    }

    /**
     * Get a JDBC connection.
     *
     * @return a JDBC connection.
     * @throws SQLException if a database error occurs
     * @throws IllegalAccessException If the instantiation of Java classes failed
     * @throws InstantiationException If the instantiation of Java classes failed
     * @throws ClassNotFoundException If the instantiation of Java classes failed
     * @throws ReportException an other validation problem
     */
    private Connection getConnection() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, ReportException
    {
        String className = getDriverClassname();
        if( className != null && className.trim().length() != 0 )
        {
            // A new driver instance is created and registered with DriverManager on every call.
            Driver driver = (Driver)LoaderUtils.classForName( className, this ).newInstance();
            DriverManager.registerDriver( driver );
            // Works on a clone, because adaptUrl and the stripping below remove entries, and the
            // stored table must keep them.
            Properties prop = (Properties)properties.clone();
            // Placeholders are filled before empty values are stripped. An empty property
            // therefore still replaces its placeholder: with user "", "{user}" becomes "".
            String url = adaptUrl( getUrl(), prop );

            // remove all empty properties
            String[] keys = prop.keySet().toArray( new String[prop.size()] );
            for( int i = 0; i < keys.length; i++ )
            {
                String value = prop.getProperty( keys[i] );
                // Only non-empty values reach the driver, so the default empty user and password
                // are not sent.
                if( value == null || value.length() == 0 )
                {
                    prop.remove( keys[i] );
                }
            }
            if(driver != null)
            {
                Connection con = driver.connect(url, prop);
                // Following JDBC, a driver returns null from connect when it does not accept the
                // URL. This is reported with the URL and the driver class.
                if(con == null)
                {
                    throw ReportExceptionFactory.createReportException(ReportErrorCode.PM_InvalidDrvUrl, url, className);
                }

                return con;
            }
        }
        // Null means no driver class is configured.
        return null;
    }

    /**
     * Get a list of all avaiable catalogs.
     *
     * @return the list of catalogs.
     * @throws SQLException if a database error occurs
     * @throws IllegalAccessException If the instantiation of Java classes failed
     * @throws InstantiationException If the instantiation of Java classes failed
     * @throws ClassNotFoundException If the instantiation of Java classes failed
     * @throws ReportException an other validation problem
     */
    public List<String> getCatalogs() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, ReportException
    {
        List<String> catalogs = new ArrayList<>();
        try (Connection connection = getConnection())
        {
            if( connection == null )
            {
                // Returns null, not an empty list, when no driver class is configured.
                return null;
            }
            ResultSet rs = connection.getMetaData().getCatalogs();
            while(rs.next())
            {
                // Column 1 of DatabaseMetaData.getCatalogs is the catalog name.
                catalogs.add(rs.getString( 1));
            }
            rs.close();
            return catalogs;
        }
    }

    /**
     * Get Method from a class for Java reflection.
     * @param c the class
     * @param name the method name. The names <init> and <clinit> are not valid, however.
     * @param parameterTypes the class representing the parameter types of the formal parameters of the method
     * @return a Method object representing the found method
     */
    private static Method getMethod(Class<?> c, String name, Class<?>... parameterTypes) throws Exception
    {
        return c.getMethod( name, parameterTypes );
    }

    /**
     * Format the JDBC URL with replacing variables like {database} with the
     * correct value. If a variable is valid its removed from the Properties.
     *
     * @param url The JDBC URL with variables.
     * @param driverProps The Properties with the values. It will changes.
     * @return the correct URL
     */
    public static String adaptUrl( String url, Properties driverProps )
    {
        int min = 0;
        while( url.indexOf( '{', min ) != -1 )
        {
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( "[DataSourceConfiguration] adapt driver URL. " + url );
            }
            int nextmin = url.indexOf( '{', min );
            int max = url.indexOf( '}', min );
            // Also true when a '{' has no '}' after it (max is -1), or a '}' comes before the next
            // '{'. Either way, later placeholders are left untouched.
            if( nextmin > max )
            {
                break; // no more variable in the URL
            }
            String property = url.substring( nextmin + 1, max );
            String value = driverProps.getProperty( property );
            if( value != null )
            {
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.debug( "[DataSourceConfiguration] adapt driver URL. replace \"{" + property + "}\" with \"" + value + "\"" );
                }
                driverProps.remove( property );
                // min is not advanced, so scanning continues at the inserted value. Braces inside
                // a value are scanned again, but its own key has already been removed.
                url = url.substring( 0, nextmin ) + value + url.substring( max + 1, url.length() );
            }
            else
            {
                min = max + 1;
            }
        }
        return url;
    }

    /**
     * A query that is used to validate connections from this pool before returning them to the caller. If specified,
     * this query does not have to return any data, it just can't throw a SQLException.
     * @param query the validation query
     */
    public void setValidationQuery( String query )
    {
        // Kept in the properties table, so a non-empty query is also passed to the driver on
        // connect.
        properties.put( PROPERTY_VALIDATION_QUERY, query );
    }

    /**
     * Get the validation query.
     * @return the validation query.
     */
    public String getValidationQuery()
    {
        return properties.getProperty( PROPERTY_VALIDATION_QUERY );
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo( Object o )
    {
        // Compares names only. Two configurations with the same name compare as 0 even if equals
        // returns false. A non-DataSourceConfiguration argument throws ClassCastException.
        return this.configurationName.compareTo( ( ( DataSourceConfiguration )o ).configurationName );
    }

    /**
     * Set a quiet flag for importing quietly
     *
     * @param isQuiet true, import datasource configurations quietly
     */
    void setQuiet( boolean isQuiet )
    {
        databaseConfiguration.setQuiet( isQuiet );
    }

    /**
     * @return true if we have a layout datasource configuration
     */
    public boolean isLayoutDataSource()
    {
        return configurationName.endsWith( "LayoutDatasource" );
    }
}
