// Stand-in for the host platform: I/O helpers.
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * I/O helpers.
 */
public class IOFunctions {

    private IOFunctions() {
    }

    /**
     * @param url the resource
     * @return all its bytes
     * @throws IOException if it can not be read
     */
    public static byte[] getFileBuffer( URL url ) throws IOException {
        try( InputStream in = url.openStream() ) {
            return in.readAllBytes();
        }
    }
}
