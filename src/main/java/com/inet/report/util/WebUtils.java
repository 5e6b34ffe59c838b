package com.inet.report.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import com.inet.lib.json.Json;

/**
 * Helpers for web requests.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * @param request the request
     * @return its parameters, the first value of each
     */
    public static Properties getRequestProperties( HttpServletRequest request ) {
        Properties properties = new Properties();
        for( Enumeration<String> names = request.getParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            properties.setProperty( name, request.getParameter( name ) );
        }
        return properties;
    }

    /**
     * @param properties the properties
     * @return a JavaScript object literal of the properties; its strings are escaped so that it can stand in a script
     *         element of a page
     */
    public static String toJavaScript( Properties properties ) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for( String name : properties.stringPropertyNames() ) {
            sorted.put( name, properties.getProperty( name ) );
        }
        return new Json().toJson( sorted );
    }
}
