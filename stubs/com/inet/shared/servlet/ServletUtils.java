// Stand-in for the host platform: servlet helpers.
package com.inet.shared.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for servlets.
 */
public class ServletUtils {

    private ServletUtils() {
    }

    /**
     * Answers a conditional request. If the client's copy (If-Modified-Since) is as new as lastModified, status 304 is
     * sent; otherwise the Last-Modified header is set.
     * @param request the request
     * @param response the response
     * @param lastModified the time of the last change in milliseconds, 0 or less if unknown
     * @return true if 304 was sent and nothing more needs to be written
     */
    public static boolean checkLastModified( HttpServletRequest request, HttpServletResponse response, long lastModified ) {
        if( lastModified <= 0 ) {
            return false;
        }
        long since = request.getDateHeader( "If-Modified-Since" );
        // HTTP dates have whole seconds
        if( since >= 0 && since / 1000 >= lastModified / 1000 ) {
            response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
            return true;
        }
        response.setDateHeader( "Last-Modified", lastModified );
        return false;
    }
}
