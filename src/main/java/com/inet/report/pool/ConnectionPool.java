package com.inet.report.pool;

import com.inet.annotations.InternalApi;
import com.inet.report.ReportException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A pool of connections.
 */
@InternalApi
public interface ConnectionPool
{
    /**
     * Request a connection from a ConnectionPool.
     * 
     * @param driverClassName the driver class name as a String
     * @param connectionUrl a JDBC compliant connection url to a database
     * @param connectionProperties a collection of connection properties to establish a JDBC connection
     * @return a free or new Connection
     * @throws SQLException
     * @throws ReportException
     */
    public PoolConnection getConnection( String driverClassName, String connectionUrl, Properties connectionProperties ) throws SQLException, ReportException;

    /**
     * Stop the ConnectionPool.
     */
    public void shutdown();
}
