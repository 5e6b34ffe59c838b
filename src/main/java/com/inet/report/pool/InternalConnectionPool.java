package com.inet.report.pool;

import com.inet.annotations.InternalApi;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.logging.LogManager;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.i18n.ReportErrorCode;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * A pool of connections which recycles connections which are not in use anymore and closes connections which have been open too
 * long.
 */
@InternalApi
public class InternalConnectionPool implements ConnectionPool
{
    /**
     * Threads started by the idle connection cleaners.
     */
    private static Vector<Thread> openThreads = new Vector<>();

    // connection pools per data source
    private ConcurrentHashMap<DataSource, ArrayList<PoolEntry>> poolsByDataSource = new ConcurrentHashMap<DataSource, ArrayList<PoolEntry>>();

    /**
     * Drivers loaded by class name are cached here, guarded by this. Drivers found through
     * DriverManager are not cached.
     */
    private Hashtable<String, Driver> driverCache = new Hashtable<String, Driver>();

    /**
     * 600000 ms is 10 minutes. 0 disables idle cleanup and stops the cleaner thread.
     */
    private long idleTimeoutMillis = 600000L;

    /**
     * 0 means no limit on connections per data source.
     */
    private int maxConnections = 0;

    /**
     * 10000 ms is 10 s. 0 makes a requester wait without limit for a free slot.
     */
    private long loginTimeoutMillis = 10000L;

    /**
     * Monitor that waiting requesters block on; it is notified when an entry is released or
     * closed.
     */
    private final Object poolLock = new Object();

    private IdleConnectionCleaner cleaner = new IdleConnectionCleaner();

    /**
     * Create a new ConnectionPool.
     */
    public InternalConnectionPool()
    {
        new ConfigValue<Integer>( ConfigKey.MAX_CONNECTIONS )
        {
            @Override
            protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
            {
                super.setValue( strValue );
                int newMaxConnections = get();
                if( newMaxConnections  < 0 )
                {
                    LogManager.getConfigLogger()
                            .error( new IllegalArgumentException( "[Pool Manager] Negative maximum connection count value" ) );
                    return;
                }

                maxConnections = newMaxConnections;
            }
        };

        new ConfigValue<Double>( ConfigKey.CONNECTION_POOL_TIMEOUT )
        {
            @Override
            protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
            {
                super.setValue( strValue );
                // The configured value is in minutes, e.g. 1.5 becomes 90000 ms.
                long newIdleTimeoutMillis = (long)( get() * 60000D );
                if( newIdleTimeoutMillis < 0 )
                {
                    LogManager.getConfigLogger().error( new IllegalArgumentException( "[Pool Manager] Negative timeout value" ) );
                    return;
                }

                long old = idleTimeoutMillis;
                idleTimeoutMillis = newIdleTimeoutMillis;
                
                // The cleaner thread ends once the timeout is 0, so a new one has to be started
                // when the timeout becomes positive again.
                if( old == 0 && idleTimeoutMillis != 0 ) //was disabled, now enabled
                {
                    cleaner = new IdleConnectionCleaner();
                }
            }
        };

        new ConfigValue<Integer>( ConfigKey.LOGIN_TIMEOUT )
        {
            @Override
            protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
            {
                super.setValue( strValue );
                // The configured value is in seconds, e.g. 30 becomes 30000 ms.
                long newLoginTimeout = get() * 1000;
                if( newLoginTimeout < 0 )
                {
                    LogManager.getConfigLogger().error( new IllegalArgumentException( "[Pool Manager] Negative login timeout value" ) );
                    return;
                }

                loginTimeoutMillis = newLoginTimeout;
            }
        };
    }

    /**
     * Retrieve a new or recycled connection.
     * 
     * @param driverClassName the driver class name as a String
     * @param url a JDBC compliant connection url to a database
     * @param connectionProperties a collection of connection properties to establish a JDBC connection
     * @return a free or new Connection
     * @throws SQLException
     * @throws ReportException
     */
    @Override
    public PoolConnection getConnection( String driverClassName, String url, Properties connectionProperties ) throws SQLException, ReportException
    {
        // Get Driver
        Driver driver = null;
        try
        {
            if( driverClassName == null )
            {
                driver = DriverManager.getDriver( url );
                driverClassName = driver.getClass().getName();
            }
            else
            {
                // Locked so two threads cannot both instantiate and cache a driver for the same
                // class name.
                synchronized( this )
                {
                    driver = driverCache.get( driverClassName );
                    if( driver == null )
                    {
                        try
                        {
                            driver = (Driver)LoaderUtils.classForName( driverClassName, this ).newInstance();
                        }
                        catch( ClassNotFoundException e )
                        {
                            // try to create OdbcDriver from inet
                            if( driverClassName.equals( "sun.jdbc.odbc.JdbcOdbcDriver" ) )
                            {
                                if( BaseUtils.isDebug() )
                                    BaseUtils.debug( e );
                                // If the JDBC-ODBC bridge class is missing, the i-net ODBC driver
                                // is loaded in its place and cached under the requested name.
                                driver = (Driver)LoaderUtils.classForName( "com.inet.odbc.OdbcDriver", this ).newInstance();
                            }
                            else
                                throw e;
                        }
                        driverCache.put( driverClassName, driver );
                    }
                }
            }
        }
        catch( Exception e )
        {
            Object[] messageArguments = { driverClassName };
            // Any failure getting the driver is reported as PM_CannotLoadDriver with the class
            // name.
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.PM_CannotLoadDriver, messageArguments );
        }

        // find the pool of this data source OR create a new one
        DataSource ds = new DataSource( driverClassName, url, connectionProperties );
        ArrayList<PoolEntry> pool;
        // Lookup and creation happen under one lock, so concurrent callers for a data source share
        // a single list.
        synchronized( this )
        {
            pool = poolsByDataSource.get( ds );
            if( pool == null )
            {
                pool = new ArrayList<PoolEntry>();
                poolsByDataSource.put( ds, pool );
            }
        }

        // Seek a free connection, if non create a new one
        PoolConnection connection = findIdleConnection( pool );
        if( connection != null )
        {
            return connection;
        }
        // A new entry starts with inUse true, so findIdleConnection never hands it out while it is
        // still connecting.
        PoolEntry entry = new PoolEntry();

        // if there is a pool size check for maximum pool is reached
        if( maxConnections != 0 )
        {
            int size;
            synchronized( this )
            {
                size = pool.size();
            }
            // The size counts entries in use and idle ones alike. The limit applies to each data
            // source separately, not to the whole pool.
            if( maxConnections <= size )
            {
                long sleepTime = 0;
                long currentTime = System.currentTimeMillis();
                synchronized( poolLock )
                {
                    // Waits until a slot frees, an idle connection appears, or loginTimeoutMillis
                    // elapses; with 0 it waits without limit. sleepTime is the total since the
                    // start, so each wait shrinks. For example, with a 10000 ms timeout and a
                    // wake-up after 4000 ms, it waits at most 6000 ms more.
                    while( sleepTime < loginTimeoutMillis || loginTimeoutMillis == 0 )
                    {
                        if( maxConnections == 0 || maxConnections > pool.size() )
                        {
                            break;
                        }

                        try
                        {
                            poolLock.wait( loginTimeoutMillis == 0 ? 0 : loginTimeoutMillis - sleepTime );
                        }
                        catch( InterruptedException ie )
                        {
                            // keep waiting until the login timeout is reached
                        }

                        // check again
                        connection = findIdleConnection( pool );
                        if( connection != null )
                        {
                            return connection;
                        }

                        sleepTime = System.currentTimeMillis() - currentTime;
                    }
                }
            }
        }

        // The limit check and the add happen under the lock that the cleaner and
        // findIdleConnection hold when they change the list, so concurrent requesters cannot both
        // take the last slot. The list is looked up again, because the cleaner drops empty lists
        // from the map.
        synchronized( this )
        {
            pool = poolsByDataSource.computeIfAbsent( ds, key -> new ArrayList<PoolEntry>() );
            // still no free slot after waiting
            if( maxConnections != 0 && maxConnections <= pool.size() )
            {
                // The timeout is shown in whole seconds, e.g. 10000 ms as "10 s.".
                Object[] messageArguments = { ( ( loginTimeoutMillis / 1000 ) + " s." ), new Integer( maxConnections ) };
                throw ReportExceptionFactory.createReportException( ReportErrorCode.PM_LoginTimeout, messageArguments );
            }
            // Added before connecting so the entry already counts toward maxConnections while the
            // connection is being opened.
            pool.add( entry );
        }

        // connect
        try
        {
            return entry.connect( ds, driver );
        }
        catch( SQLException e )
        {
            // The failed entry stays in the pool without a connection. For 30 s findIdleConnection
            // rethrows this error to later callers for the same data source; after that the entry
            // is removed.
            entry.recordError( e ); // Remember, exception will be rethrown for following requests for a while
            throw e;
        }
    }

    /**
     * Retrieve an marked idle connection from the pool.
     * 
     * @param pool List of PoolEntries to search in
     * @return an idle connection or null when no connection is found
     */
    private PoolConnection findIdleConnection( ArrayList<PoolEntry> pool ) throws SQLException
    {
        Connection conn = null;
        for( int i = 0; i < pool.size(); i++ )
        {
            PoolEntry currentEntry = pool.get( i );
            // Unlocked read as a cheap filter; the flag is rechecked under the lock before the
            // entry is claimed.
            if( !currentEntry.inUse )
            {
                synchronized( this )
                {
                    if( currentEntry.inUse )
                    {
                        continue;
                    }
                    // Within 30000 ms of a failed connect, the stored error is rethrown instead of
                    // connecting again.
                    if( currentEntry.lastError != null
                        && currentEntry.lastUsedMillis + 30000L > System.currentTimeMillis() )
                    {
                        throw currentEntry.lastError;
                    }
                    currentEntry.inUse = true;
                    currentEntry.lastUsedMillis = System.currentTimeMillis();
                }
                // An entry has no connection after a failed connect or after being closed.
                if( currentEntry.connection == null )
                {
                    // previous connection creation failed
                    synchronized( this )
                    {
                        pool.remove( currentEntry );
                    }
                    // the next entry has moved to this index
                    i--;
                }
                else
                {
                    conn = currentEntry.connection;
                    boolean brokenConnection = true;

                    // check whether the connection is still usable
                    try
                    {
                        try
                        {
                            // Checks with a 5 s timeout. If the driver cannot do isValid, it falls
                            // back to isClosed; if that also throws, the connection counts as
                            // broken.
                            brokenConnection = !conn.isValid( 5 );
                        }
                        catch( Throwable e )
                        {
                            brokenConnection = conn.isClosed();
                        }
                    }
                    catch( Throwable exc )
                    {
                        // treat the connection as broken
                    }

                    if( brokenConnection == false )
                    {
                        return new PoolConnection( conn, currentEntry );
                    }

                    try
                    {
                        currentEntry.close();
                    }
                    catch( Throwable t )
                    {
                        // ignore it
                    }
                    synchronized( this )
                    {
                        pool.remove( currentEntry );
                    }
                    // the next entry has moved to this index
                    i--;
                    conn = null;
                }
            }
        }
        return null;
    }

    public class PoolEntry
    {
        private Connection connection;

        private boolean inUse = true;

        private long lastUsedMillis = System.currentTimeMillis();

        private SQLException lastError;

        /**
         * Establish a connection to a Database using the given Driver. The collection of properties will be copied for every
         * connection.
         * 
         * @param pDS
         * @param drv
         * @throws SQLException
         * @throws ReportException
         */
        PoolConnection connect( DataSource pDS, Driver drv ) throws SQLException, ReportException
        {
            // The properties are cloned per connection, so changes made by the driver do not reach
            // the DataSource used as the pool key.
            connection = drv.connect( pDS.url, (Properties)pDS.connectionProperties.clone() );
            if( connection == null )
            {
                // A null connection means the driver does not accept this URL. The entry is
                // released so a later findIdleConnection removes it as connectionless.
                inUse = false;
                throw ReportExceptionFactory.createReportException( ReportErrorCode.PM_InvalidDrvUrl, pDS.url, drv.toString() );
            }
            return new PoolConnection( connection, this );
        }

        /**
         * Closing frees the slot, and the notify wakes all waiting requesters, because they may
         * wait for different data sources.
         */
        void close()
        {
            try
            {
                connection.close();
            }
            catch( Throwable t )
            {
                // ignore it
            }
            connection = null;
            inUse = false;
            synchronized( poolLock )
            {
                poolLock.notifyAll();
            }
        }

        /**
         * Releases the entry, resets its idle clock and wakes all waiting requesters.
         */
        public void connectionClosed()
        {
            inUse = false;
            lastUsedMillis = System.currentTimeMillis();
            synchronized( poolLock )
            {
                poolLock.notifyAll();
            }
        }

        /**
         * Returns whether the connection of this entry is currently in use.
         */
        public boolean isUsing()
        {
            return inUse;
        }

        /**
         * The error and its time are kept; they are the basis of the 30-second rethrow in
         * findIdleConnection.
         */
        void recordError( SQLException e )
        {
            lastError = e;
            inUse = false;
            lastUsedMillis = System.currentTimeMillis();
        }
    }

    @InternalApi
    public class DataSource
    {
        private String driverClassName;

        private String url;

        private Properties connectionProperties;

        /**
         * Create a new DataSource.
         * 
         * @param driver A Drivers Classname
         * @param url A jdbc compliant connection URL
         * @param props Database login info
         * @throws ReportException
         */
        DataSource( String driver, String url, Properties props ) throws ReportException
        {
            if( driver == null )
                throw ReportExceptionFactory.createReportException( ReportErrorCode.PM_PropertyError, "\"driver\"" ); //$NON-NLS-1$
            if( url == null )
                throw ReportExceptionFactory.createReportException( ReportErrorCode.PM_PropertyError, "\"url\"" ); //$NON-NLS-1$
            driverClassName = driver;
            this.url = url;
            connectionProperties = props;
        }

        /**
         * Check for equals.
         * 
         * @param ds DataSource
         * @return equals
         */
        @Override
        public boolean equals( Object ds )
        {
            // Equal only if driver class, URL and properties all match, so different logins to one
            // database get separate pools.
            if( ( (DataSource)ds ).driverClassName.equals( driverClassName ) )
            {
                if( ( (DataSource)ds ).url.equals( url ) )
                {
                    if( ( (DataSource)ds ).connectionProperties.equals( connectionProperties ) )
                        return true;
                }
            }
            return false;
        }

        /**
         * Generate the Hashcode of this object.
         * 
         * @return Objecthashcode
         */
        @Override
        public int hashCode()
        {
            // Properties are left out of the hash. Equal data sources still hash alike; those
            // differing only in properties share a bucket.
            return driverClassName.hashCode() ^ url.hashCode();
        }

        /**
         * @return the driver class name
         */
        public String getDriver()
        {
            return driverClassName;
        }

        /**
         * @return the url
         */
        public String getUrl()
        {
            return url;
        }

        /**
         * @return the connection properties
         */
        public Properties getProperties()
        {
            return connectionProperties;
        }
    }

    /**
     * Returns a copy of the pools by data source.
     */
    public synchronized HashMap<DataSource, ArrayList<PoolEntry>> getPoolDS()
    {
        // Shallow copy: the lists in it are the live pool lists.
        return new HashMap<DataSource, ArrayList<PoolEntry>>( poolsByDataSource );
    }

    /**
     * Closes connections which have been idle longer than the idle timeout.
     */
    private class IdleConnectionCleaner implements Runnable
    {
        /**
         * Start the IdleConnectionCleanerThread and set it as a daemon.
         */
        private IdleConnectionCleaner()
        {
            // Minimum-priority daemon thread, so it never keeps the JVM alive. It is recorded in
            // openThreads so shutdown can interrupt it.
            Thread t = new Thread( this, "PoolManager" );
            try
            {
                t.setPriority( Thread.MIN_PRIORITY );
            }
            catch( Exception exc )
            {
                // ignore
            }
            try
            {
                t.setDaemon( true );
            }
            catch( Exception nsme )
            {
                // ignore
            }
            t.start();
            openThreads.add( t );
        }

        @Override
        public void run()
        {
            // Setting the timeout to 0 ends this thread after its current sleep.
            while( idleTimeoutMillis > 0 )
            {
                PoolEntry entry;
                Iterator<ArrayList<PoolEntry>> it = poolsByDataSource.values().iterator();

                while( it.hasNext() )
                {
                    ArrayList<PoolEntry> next = it.next();
                    for( int j = 0 ; j < next.size() ; j++ )
                    {
                        entry = next.get( j );
                        if( !entry.inUse && idleTimeoutMillis > 0 )
                        {
                            // Checked again under the lock because a requester may claim the entry
                            // between the first check and the removal.
                            if( entry.lastUsedMillis + idleTimeoutMillis < System.currentTimeMillis() )
                            {
                                boolean remove = false;
                                synchronized( InternalConnectionPool.this )
                                {
                                    if( !entry.inUse && idleTimeoutMillis > 0
                                        && entry.lastUsedMillis + idleTimeoutMillis < System.currentTimeMillis() )
                                    {
                                        // remove the idle entry, it is closed outside of the lock
                                        remove = next.remove( entry );
                                    }
                                    // Empty lists are dropped from the map; a later getConnection
                                    // creates a new one for that data source.
                                    if( next.size() == 0 )
                                    {
                                        it.remove();
                                    }
                                }
                                if( remove )
                                {
                                    entry.close();
                                    // the next entry has moved to this index
                                    j--;
                                }
                            }
                        }
                    }
                }

                try
                {
                    // Scans every tenth of the timeout. With 600000 ms that is every 60 s, so an
                    // entry can stay idle up to about 660 s before it is closed.
                    Thread.sleep( idleTimeoutMillis / 10 );
                }
                catch( InterruptedException ie )
                {
                    break;
                }
            }

            // Reached after an interrupt while the timeout is still enabled: every pooled
            // connection is closed, including those in use.
            if( idleTimeoutMillis > 0 )
            {
                for( ArrayList<PoolEntry> next : poolsByDataSource.values() )
                {
                    for( int j = 0 ; j < next.size() ; j++ )
                    {
                        next.get( j ).close();
                    }
                }
            }
        }
    }

    /**
     * Stops the threads of the idle connection cleaners.
     */
    @Override
    public synchronized void shutdown()
    {
        // openThreads is static, so this interrupts the cleaner threads started by every pool
        // instance.
        for( Thread thread : openThreads )
        {
            if( thread != null )
                thread.interrupt();
        }
    }
}
