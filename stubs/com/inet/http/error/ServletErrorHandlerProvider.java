// Stand-in for the host platform: the extension that the host asks when a servlet request fails.
package com.inet.http.error;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers failed servlet requests.
 */
public interface ServletErrorHandlerProvider {

    /**
     * Answers a failed request if this provider is responsible for it.
     * @param request the request
     * @param response the response
     * @param error the failure
     * @return true if the response was written, false to let the host answer it
     * @throws IOException if the response can not be written
     */
    boolean handleError( HttpServletRequest request, HttpServletResponse response, Throwable error ) throws IOException;
}
