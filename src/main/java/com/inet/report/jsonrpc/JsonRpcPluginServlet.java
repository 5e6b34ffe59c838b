/*
 * Reads the POST body as UTF-8, parses it as JSON and answers with one of three JSON-RPC error
 * objects built by error(). A well-formed call gets -32601 with its id echoed. Any other parsed
 * value gets -32600 with a null id. A body whose parsing throws a runtime exception gets -32700.
 */
package com.inet.report.jsonrpc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;

/**
 * Answers JSON-RPC 2.0 calls that are posted to it. No method is registered in this code, so a call is answered with
 * the error "Method not found".
 */
public class JsonRpcPluginServlet extends PluginServlet {

    /** the path that this servlet serves */
    public static final String PATH = "/jsonrpc";

    @Override
    public String getPathSpec() {
        return PATH;
    }

    @Override
    protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        String body = new String( request.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
        Map<String, Object> answer;
        try {
            Object call = new Json().fromJson( body, Object.class );
            // Only a JSON object whose "jsonrpc" is the string "2.0" and whose "method" is a
            // string passes. For example, {"jsonrpc":"2.0","method":"x","id":7} gives -32601 with
            // id 7, while an array of calls gives -32600.
            if( call instanceof Map<?, ?> rpc && "2.0".equals( rpc.get( "jsonrpc" ) ) && rpc.get( "method" ) instanceof String ) {
                answer = error( rpc.get( "id" ), -32601, "Method not found" );
            } else {
                answer = error( null, -32600, "Invalid Request" );
            }
        } catch( RuntimeException e ) {
            // no JSON
            answer = error( null, -32700, "Parse error" );
        }
        response.setContentType( "application/json; charset=utf-8" );
        response.getOutputStream().write( new Json().toJson( answer ).getBytes( StandardCharsets.UTF_8 ) );
    }

    private static Map<String, Object> error( Object id, int code, String message ) {
        // LinkedHashMap keeps insertion order, so "code" comes before "message" when the map is
        // iterated.
        Map<String, Object> error = new LinkedHashMap<>();
        error.put( "code", code );
        error.put( "message", message );
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put( "jsonrpc", "2.0" );
        answer.put( "error", error );
        // The id is stored even when it is null, as it is for requests whose id could not be read.
        answer.put( "id", id );
        return answer;
    }
}
