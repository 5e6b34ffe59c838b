package com.inet.report.servlets;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.PluginServlet;
import com.inet.report.util.RenderDataUtils;

/**
 * The report servlet: answers a GET with the HTML viewer page. A failure is answered by the registered error
 * handlers.
 */
public class ReportPluginServlet extends PluginServlet {

    /** the path that this servlet serves */
    public static final String PATH = "/report";

    @Override
    public String getPathSpec() {
        return PATH;
    }

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        byte[] data = RenderDataUtils.getHtmlViewerData( request, response );
        if( data == null ) {
            // not modified, 304 was sent
            return;
        }
        response.setContentType( "text/html; charset=utf-8" );
        response.setContentLength( data.length );
        response.getOutputStream().write( data );
    }
}
