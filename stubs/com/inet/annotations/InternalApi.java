// Stand-in for the host platform: marker annotation of its API levels.
package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as internal API.
 */
@Documented
@Retention( RetentionPolicy.CLASS )
public @interface InternalApi {
}
