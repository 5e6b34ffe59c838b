package com.inet.report;

import java.util.Properties;

/**
 * Checks the request properties of a report page, registered as an optional extension.
 */
public interface PropertiesChecker {

    /**
     * @param properties the properties of an HTML viewer page request
     * @throws ReportException if the properties are not allowed
     */
    void checkHtmlPageProperties( Properties properties ) throws ReportException;
}
