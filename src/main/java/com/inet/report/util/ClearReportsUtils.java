package com.inet.report.util;

import java.util.Collections;
import java.util.Properties;

import com.inet.lib.json.Json;
import com.inet.report.BaseUtils;

/**
 * The error answers of the report server.
 */
public class ClearReportsUtils {

    private ClearReportsUtils() {
    }

    /**
     * @param th the error
     * @param properties the request properties
     * @return the JSON object {"error": message}
     */
    public static byte[] getJsonError( Throwable th, Properties properties ) {
        return BaseUtils.getBytes( new Json().toJson( Collections.singletonMap( "error", getMessage( th ) ) ) );
    }

    /**
     * @param th the error
     * @param properties the request properties
     * @return an HTML page that shows the message
     */
    public static byte[] getHtmlError( Throwable th, Properties properties ) {
        String message = getMessage( th ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
        return BaseUtils.getBytes( "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Error</title></head>\n<body><h1>Error</h1><p>"
            + message + "</p></body></html>\n" );
    }

    private static String getMessage( Throwable th ) {
        return th.getMessage() != null ? th.getMessage() : th.toString();
    }
}
