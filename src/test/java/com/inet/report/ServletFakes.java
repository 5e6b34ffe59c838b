/*
 * Builds servlet objects for tests out of java.lang.reflect.Proxy handlers that switch on the
 * method name. get returns a GET request that answers its methods from the captured servlet path,
 * parameter map and If-Modified-Since value. Response.proxy returns a response that writes status,
 * content type, date headers and output bytes into the public fields of its Response. A test
 * passes both proxies to the code under test and then reads the fields or text(). Any other method
 * returns null, so an unlisted method with a primitive result throws NullPointerException when
 * Proxy unboxes it.
 */
package com.inet.report;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A GET request and a recording response for servlet tests.
 */
public class ServletFakes {

    /**
     * @param servletPath the servlet path
     * @param params the request parameters
     * @param ifModifiedSince the If-Modified-Since header, or -1
     * @return the request
     */
    public static HttpServletRequest get( String servletPath, Map<String, String> params, long ifModifiedSince ) {
        // The switch goes by name only, so all overloads of a name share one case; getParameter
        // and getDateHeader take their lookup key from a[0].
        return (HttpServletRequest)Proxy.newProxyInstance( ServletFakes.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, ( proxy, m, a ) -> switch( m.getName() ) {
            case "getMethod" -> "GET";
            case "getProtocol" -> "HTTP/1.1";
            case "getServletPath" -> servletPath;
            case "getParameterNames" -> Collections.enumeration( params.keySet() );
            case "getParameter" -> params.get( a[0] );
            // Only this header name gives the stored value; any other header gives -1L, the
            // servlet value for an absent date header, so callers skip their date check.
            case "getDateHeader" -> "If-Modified-Since".equals( a[0] ) ? ifModifiedSince : -1L;
            default -> null;
        } );
    }

    /**
     * A response that records what is written.
     */
    public static class Response {
        /**
         * Starts at 200 so a response that never calls setStatus reads as a plain success.
         */
        public int status = 200;
        public String contentType;
        public final Map<String, Long> dateHeaders = new HashMap<>();
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();

        /**
         * @return the response
         */
        public HttpServletResponse proxy() {
            // Every byte goes straight into body; isReady is always true and the listener is
            // dropped, so only blocking writes are expected.
            ServletOutputStream out = new ServletOutputStream() {
                @Override
                public void write( int b ) {
                    body.write( b );
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener( WriteListener listener ) {
                }
            };
            // Each call builds a new proxy and stream, but all of them write into the same fields
            // of this Response.
            return (HttpServletResponse)Proxy.newProxyInstance( ServletFakes.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, ( proxy, m, a ) -> {
                switch( m.getName() ) {
                    case "setStatus" -> status = (Integer)a[0];
                    case "setContentType" -> contentType = (String)a[0];
                    case "setDateHeader" -> dateHeaders.put( (String)a[0], (Long)a[1] );
                    // reset clears only the body bytes; status, contentType and dateHeaders keep
                    // whatever was set before.
                    case "reset" -> body.reset();
                    // Never committed, so code under test may reset the response at any point.
                    case "isCommitted" -> {
                        return false;
                    }
                    case "getOutputStream" -> {
                        return out;
                    }
                    default -> {
                    }
                }
                // Setters and every unlisted method end here; null is fine for void methods.
                return null;
            } );
        }

        /**
         * @return the body as text
         */
        public String text() {
            return BaseUtils.getStringUTF8( body.toByteArray() );
        }
    }
}
