package com.inet.report.renderer.java;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The page data that tells the Java viewer of an error. The data is a single error token:
 * <pre>
 * int tokenId (1, the error token) | int tokenSize (size of the payload) | payload
 * payload: int length of the message in bytes | message in UTF-8
 * </pre>
 * All ints are 4 bytes, big-endian.
 */
public class JavaViewerErrorData {

    /** the id of the error token */
    static final int ERROR_TOKEN = 1;

    private JavaViewerErrorData() {
    }

    /**
     * @param th the error
     * @param properties the request properties
     * @return the page data with the error's message
     */
    public static byte[] getErrorData( Throwable th, Properties properties ) {
        String message = th.getMessage() != null ? th.getMessage() : th.toString();
        byte[] text = message.getBytes( StandardCharsets.UTF_8 );
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try( DataOutputStream out = new DataOutputStream( buffer ) ) {
            out.writeInt( ERROR_TOKEN );
            out.writeInt( 4 + text.length );
            out.writeInt( text.length );
            out.write( text );
        } catch( IOException e ) {
            // a byte array stream does not fail
            throw new IllegalStateException( e );
        }
        return buffer.toByteArray();
    }
}
