// Stand-in for the host platform: the parser of license keys.
package com.inet.config;

import java.util.Collections;
import java.util.List;

/**
 * Parses license keys. There is no verifier here: every key is refused.
 */
public final class ConfigKeyParser {

    /**
     * @param key the license key text, or null
     * @return an empty list for a null or blank key, otherwise one invalid entry with the error that the key could
     *         not be verified
     */
    public List<LicenseInfo> validate( String key ) {
        if( key == null || key.isBlank() ) {
            return Collections.emptyList();
        }
        return Collections.singletonList( new LicenseInfo( null, null, LicenseInfo.NOT_VERIFIED, Collections.emptyMap() ) );
    }
}
