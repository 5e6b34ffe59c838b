// Stand-in for the host platform: a version number.
package com.inet.shared.utils;

/**
 * A version such as "18.0" or "18.2.1".
 */
public class Version {

    private final String text;

    private final int major;

    /**
     * @param version the version text; it starts with the major number
     * @throws IllegalArgumentException if the text does not start with a number
     */
    public Version( String version ) {
        if( version == null ) {
            throw new IllegalArgumentException( "No version" );
        }
        this.text = version.trim();
        int end = 0;
        while( end < text.length() && Character.isDigit( text.charAt( end ) ) ) {
            end++;
        }
        if( end == 0 ) {
            throw new IllegalArgumentException( "Not a version: " + version );
        }
        major = Integer.parseInt( text.substring( 0, end ) );
    }

    /**
     * @return the major number, e.g. 18 for "18.0"
     */
    public int getMajor() {
        return major;
    }

    @Override
    public String toString() {
        return text;
    }
}
