/*
 * Checks the first registered servlet error handler of the reporting plug-in. For the same error,
 * it picks the response format from the request parameters: binary viewer data, JSON, script or an
 * HTML page. It also declines errors on a path outside the report servlet. The helper loads the
 * plug-in only while no handler is registered, so the tests work in any order and next to other
 * tests that already loaded it.
 */
package com.inet.report.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.PromptRequestWarning;
import com.inet.report.ServletFakes;
import com.inet.report.plugins.ReportingServerPlugin;
import com.inet.report.renderer.java.JavaViewerErrorData;

public class ReportingErrorHandlerProviderTest {

    private static ServletFakes.Response fail( String path, Throwable error, Map<String, String> params ) throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // Loading only when the list is empty avoids registering the plug-in a second time.
        if( spm.get( ServletErrorHandlerProvider.class ).isEmpty() ) {
            spm.load( new ReportingServerPlugin(), new HelpProviderContainer() );
        }
        ServletFakes.Response response = new ServletFakes.Response();
        boolean handled = spm.get( ServletErrorHandlerProvider.class ).get( 0 ).handleError( ServletFakes.get( path, params, -1 ), response.proxy(), error );
        // Returns null when handleError reports the error as not handled, which is the case the
        // second test asserts.
        return handled ? response : null;
    }

    @Test
    public void errorDataForEachViewer() throws Exception {
        RuntimeException error = new RuntimeException( "broken <b>" );

        // With viewer java2, the body must equal byte for byte what JavaViewerErrorData builds for
        // the same error with a null second argument.
        ServletFakes.Response java = fail( "/report", error, Map.of( "viewer", "java2" ) );
        assertEquals( "application/crystalclear", java.contentType );
        assertArrayEquals( JavaViewerErrorData.getErrorData( error, null ), java.body.toByteArray() );

        ServletFakes.Response json = fail( "/report", error, Map.of( "export_fmt", "html", "page", "3" ) );
        assertEquals( "application/json", json.contentType );
        assertEquals( "{\"error\":\"broken \\u003cb\\u003e\"}", json.text() );
        assertEquals( json.text(), fail( "/report", error, Map.of( "cmd", "export" ) ).text() );

        // A page value ending in .js switches the answer to script that assigns the JSON error, as
        // a quoted string, to groupTreeJson.
        ServletFakes.Response script = fail( "/report", error, Map.of( "export_fmt", "html", "page", "3.js" ) );
        assertEquals( "application/javascript; charset=utf-8", script.contentType );
        assertTrue( script.text().startsWith( "var groupTreeJson=\"{\\\"error\\\"" ), script.text() );

        // Adding init to the same parameters gives a full HTML page with status 500, where the
        // message is HTML-escaped instead.
        ServletFakes.Response html = fail( "/report", error, Map.of( "export_fmt", "html", "page", "3.js", "init", "1" ) );
        assertEquals( "text/html; charset=utf-8", html.contentType );
        assertEquals( 500, html.status );
        assertTrue( html.text().contains( "<p>broken &lt;b&gt;</p>" ), html.text() );

        // no prompt dialog is registered: the page says so, as HTML
        ServletFakes.Response prompt = fail( "/report", new PromptRequestWarning( "prompts" ), Map.of( "export_fmt", "html", "page", "3.js" ) );
        // A PromptRequestWarning under the same script parameters is still answered as HTML, not
        // as script.
        assertEquals( "text/html; charset=utf-8", prompt.contentType );
        assertTrue( prompt.text().contains( "No HTML prompt plugin available" ), prompt.text() );
    }

    @Test
    public void otherServletsAreLeftToTheHost() throws Exception {
        // On the /jsonrpc path the error is not handled, so fail returns null.
        assertNull( fail( "/jsonrpc", new RuntimeException( "x" ), Map.of() ) );
    }
}
