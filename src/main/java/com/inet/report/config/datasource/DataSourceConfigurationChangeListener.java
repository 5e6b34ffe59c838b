package com.inet.report.config.datasource;

import com.inet.annotations.PublicApi;

/**
 * Listener for receiving change events of a DataSourceConfiguration and the DataSourceConfigurationManager.
 */
@PublicApi
public interface DataSourceConfigurationChangeListener
{
    /**
     * This method is called when one of the DataSourceConfiguration properties is changed.
     * @param source The DataSourceConfiguration that is changed.
     * @param att The new DataSourceConfiguration property that is changed.
     * @param oldValue The old value of DataSourceConfiguration property.
     * @param newValue The new value of DataSourceConfiguration property.
     */
    public void propertyChanged( DataSourceConfiguration source, String att, String oldValue, String newValue );

    /**
     * This method is called when one DataSourceConfiguration is added.
     * @param config The DataSourceConfiguration that is added.
     */
    public void addedDataSourceConfiguration( DataSourceConfiguration config );

    /**
     * This method is called when one DataSourceConfiguration is removed.
     * @param config The DataSourceConfiguration that is removed.
     */
    public void removedDataSourceConfiguration( DataSourceConfiguration config );
}
