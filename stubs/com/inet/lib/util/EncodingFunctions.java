// Stand-in for the host platform: encoding helpers.
package com.inet.lib.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes texts for URLs.
 */
public class EncodingFunctions {

    private EncodingFunctions() {
    }

    /**
     * @param value the text, or null
     * @return the text encoded as a URL parameter in UTF-8 (a space becomes "+"); an empty text for null
     */
    public static String encodeUrlParameter( String value ) {
        return value == null ? "" : URLEncoder.encode( value, StandardCharsets.UTF_8 );
    }
}
