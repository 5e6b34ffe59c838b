// Stand-in for the host platform: text constants.
package com.inet.lib.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers.
 */
public class StringFunctions {

    /**
     * The UTF-8 charset.
     */
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private StringFunctions() {
    }
}
