/*
 * Turns an exception thrown for a request to the report plug-in servlet into a 500 response, with
 * a body and content type built from the error and the request's parameters; it declines other
 * requests.
 */
package com.inet.report.util;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.report.servlets.ReportPluginServlet;

/**
 * Answers a failed report request with the error data that fits the requesting viewer.
 */
public class ReportingErrorHandlerProvider implements ServletErrorHandlerProvider {

    @Override
    public boolean handleError( HttpServletRequest request, HttpServletResponse response, Throwable error ) throws IOException {
        // Declines other servlet paths, and responses already committed, whose status and headers
        // can no longer change; returning false marks the error as not handled here.
        if( !ReportPluginServlet.PATH.equals( request.getServletPath() ) || response.isCommitted() ) {
            return false;
        }
        Properties properties = WebUtils.getRequestProperties( request );
        byte[] data = RuntimeUtilities.getErrorData( error, properties );
        // Drops any buffered body and headers so that only the error data is sent.
        response.reset();
        response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        response.setContentType( RuntimeUtilities.getErrorContentType( error, properties ) );
        response.setContentLength( data.length );
        response.getOutputStream().write( data );
        return true;
    }
}
