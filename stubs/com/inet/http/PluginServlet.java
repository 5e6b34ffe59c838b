// Stand-in for the host platform: the base of the servlets that plug-ins register.
package com.inet.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.plugin.ServerPluginManager;

/**
 * A servlet of a plug-in, served by the host under its path. When a request fails, the host asks the registered
 * {@link ServletErrorHandlerProvider}s to answer it.
 */
public abstract class PluginServlet extends HttpServlet {

    /**
     * @return the path that this servlet serves, e.g. "/report"
     */
    public abstract String getPathSpec();

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        try {
            super.service( req, resp );
        } catch( ServletException | IOException | RuntimeException e ) {
            Throwable error = e instanceof ServletException && e.getCause() != null ? e.getCause() : e;
            for( ServletErrorHandlerProvider provider : ServerPluginManager.getInstance().get( ServletErrorHandlerProvider.class ) ) {
                if( provider.handleError( req, resp, error ) ) {
                    return;
                }
            }
            throw e;
        }
    }
}
