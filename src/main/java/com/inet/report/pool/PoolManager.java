package com.inet.report.pool;

import com.inet.annotations.InternalApi;

/**
 * A PoolManager handles Connections via a shared ConnectionPool.
 */
@InternalApi
public class PoolManager
{
    /**
     * Created when the class loads, which also starts the pool's cleaner thread.
     */
    private static ConnectionPool defaultPool = new InternalConnectionPool();

    /**
     * Returns the current connection pool. The default is an InternalConnectionPool with connection reuse support.
     * 
     * @return The current connection pool.
     */
    public static synchronized ConnectionPool getDefault()
    {
        return defaultPool;
    }

    /**
     * Sets the current Connection Pool. If null, a new InternalConnectionPool is used.
     * 
     * @param connectionPool The new connection pool to be used
     */
    public static synchronized void setDefault( ConnectionPool connectionPool )
    {
        // The replaced pool is shut down unless the same pool is set again. A null argument
        // installs a new internal pool.
        if( connectionPool != defaultPool )
            defaultPool.shutdown();
        if( connectionPool != null )
            defaultPool = connectionPool;
        else
            defaultPool = new InternalConnectionPool();

    }
}
