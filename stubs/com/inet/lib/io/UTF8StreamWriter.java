// Stand-in for the host platform: a writer of UTF-8 text.
package com.inet.lib.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes text to a stream in UTF-8.
 */
public class UTF8StreamWriter extends OutputStreamWriter {

    /**
     * @param out the stream
     */
    public UTF8StreamWriter( OutputStream out ) {
        super( out, StandardCharsets.UTF_8 );
    }
}
