// Stand-in for the host platform: the result of checking a license key.
package com.inet.config;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The information of a license key. There is no key verifier here, so no instance is ever valid.
 */
public final class LicenseInfo {

    /** The error of a key that could not be verified. */
    static final String NOT_VERIFIED = "The license key could not be verified.";

    private final String displayName;

    private final String licensee;

    private final String error;

    private final Map<String, String> attributes;

    /**
     * @param displayName a text describing the license, or null
     * @param licensee the licensee, or null
     * @param error the error message, or null
     * @param attributes the attributes of the key, or null
     */
    public LicenseInfo( String displayName, String licensee, String error, Map<String, String> attributes ) {
        this.displayName = displayName;
        this.licensee = licensee;
        this.error = error;
        this.attributes = attributes == null ? Collections.emptyMap() : Collections.unmodifiableMap( new HashMap<>( attributes ) );
    }

    /**
     * @return always false: no key can be verified here
     */
    public boolean isValid() {
        return false;
    }

    /**
     * @return the text describing the license, or null
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the licensee, or null
     */
    public String getLicensee() {
        return licensee;
    }

    /**
     * @return the error message; when none was given, the text that the key could not be verified
     */
    public String getErrorMessage() {
        return error != null ? error : NOT_VERIFIED;
    }

    /**
     * @return the attributes of the key, never null
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * @return true if the attribute "expires" (e.g. "2030-12-31") is a date before today
     */
    public boolean hasExpiredDate() {
        String expires = attributes.get( "expires" );
        if( expires == null ) {
            return false;
        }
        try {
            return Date.valueOf( expires.trim() ).toLocalDate().isBefore( java.time.LocalDate.now() );
        } catch( IllegalArgumentException e ) {
            return false;
        }
    }
}
