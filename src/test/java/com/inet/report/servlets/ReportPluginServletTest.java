/*
 * Loads the reporting plug-in into the shared plug-in manager, then drives its registered servlets
 * with fake requests and checks what they write. The viewer test sends three GET requests to one
 * servlet, and their order matters. The first renders the page, and the second replays that page's
 * Last-Modified date to get a 304 with an empty body. The third runs after a properties checker is
 * registered. The JSON-RPC test posts raw bodies through a hand-built request proxy and compares
 * the exact error objects.
 */
package com.inet.report.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.http.PluginServlet;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.PropertiesChecker;
import com.inet.report.ReportException;
import com.inet.report.ServletFakes;
import com.inet.report.jsonrpc.JsonRpcPluginServlet;
import com.inet.report.plugins.ReportingServerPlugin;

public class ReportPluginServletTest {

    /**
     * Runs once before all tests; each test looks its servlet up in the manager, and that lookup
     * finds nothing unless the plug-in was loaded.
     */
    @BeforeAll
    public static void loadPlugin() {
        ServerPluginManager.getInstance().load( new ReportingServerPlugin(), new HelpProviderContainer() );
    }

    private static PluginServlet servlet( Class<?> type ) {
        // Takes the first registered servlet that is an instance of the given class; get() throws
        // NoSuchElementException if none matches.
        return ServerPluginManager.getInstance().get( PluginServlet.class ).stream().filter( type::isInstance ).findFirst().get();
    }

    @Test
    public void viewerPage() throws Exception {
        PluginServlet servlet = servlet( ReportPluginServlet.class );
        ServletFakes.Response first = new ServletFakes.Response();
        // The last argument is where the second request passes the Last-Modified value to get a
        // 304, so -1 here asks for a full page.
        servlet.service( ServletFakes.get( "/report", Map.of( "report", "file:/a.rpt", "title", "</script>" ), -1 ), first.proxy() );
        String page = first.text();
        assertEquals( "text/html; charset=utf-8", first.contentType );
        assertTrue( page.contains( ".viewer {" ), page );
        assertTrue( page.contains( "\"viewer.loading\":\"Loading...\"" ), page );
        assertTrue( page.contains( "var PROMPT = {\"report\":\"file:/a.rpt\",\"title\":\"\\u003c/script\\u003e\"}" ), page );

        // Unboxing the map value throws NullPointerException if the first response set no
        // Last-Modified header.
        long lastModified = first.dateHeaders.get( "Last-Modified" );
        ServletFakes.Response second = new ServletFakes.Response();
        servlet.service( ServletFakes.get( "/report", Map.of(), lastModified ), second.proxy() );
        assertEquals( 304, second.status );
        assertEquals( 0, second.body.size() );

        // properties that the registered checker rejects are not written into the page
        ServerPluginManager.getInstance().register( PropertiesChecker.class, properties -> {
            // The checker throws for any properties that contain a title; nothing in this class
            // removes it from the shared manager again.
            if( properties.containsKey( "title" ) ) {
                throw new ReportException( "title not allowed", 0 );
            }
        } );
        ServletFakes.Response rejected = new ServletFakes.Response();
        servlet.service( ServletFakes.get( "/report", Map.of( "title", "Q1" ), -1 ), rejected.proxy() );
        // With the title refused, PROMPT is written as an empty array instead of an object of the
        // request values.
        assertTrue( rejected.text().contains( "var PROMPT = new Array();" ), rejected.text() );
    }

    @Test
    public void jsonRpcErrors() throws Exception {
        PluginServlet servlet = servlet( JsonRpcPluginServlet.class );
        // The codes -32601, -32700 and -32600 are the JSON-RPC 2.0 codes for method not found,
        // parse error and invalid request. The id is echoed as 7 when the body parsed, and it is
        // null when no request object could be read.
        assertEquals( "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32601,\"message\":\"Method not found\"},\"id\":7}",
                      post( servlet, "{\"jsonrpc\":\"2.0\",\"method\":\"run\",\"id\":7}" ) );
        assertEquals( "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32700,\"message\":\"Parse error\"},\"id\":null}", post( servlet, "run it" ) );
        assertEquals( "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32600,\"message\":\"Invalid Request\"},\"id\":null}", post( servlet, "[1]" ) );
    }

    private static String post( PluginServlet servlet, String body ) throws Exception {
        ByteArrayInputStream bytes = new ByteArrayInputStream( body.getBytes( StandardCharsets.UTF_8 ) );
        ServletInputStream in = new ServletInputStream() {
            @Override
            public int read() {
                return bytes.read();
            }

            @Override
            public boolean isFinished() {
                // The end is reached once the in-memory buffer has no bytes left.
                return bytes.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            // The listener is dropped, so the body can only be read through blocking calls to
            // read().
            @Override
            public void setReadListener( ReadListener listener ) {
            }
        };
        // Only method, protocol and input stream are answered, and every other call returns null.
        // A call to a request method with a primitive return type would therefore throw, since
        // null cannot be unboxed.
        HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance( ReportPluginServletTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                                                                                 ( proxy, m, a ) -> switch( m.getName() ) {
                                                                                     case "getMethod" -> "POST";
                                                                                     case "getProtocol" -> "HTTP/1.1";
                                                                                     case "getInputStream" -> in;
                                                                                     default -> null;
                                                                                 } );
        ServletFakes.Response response = new ServletFakes.Response();
        servlet.service( request, response.proxy() );
        return response.text();
    }
}
