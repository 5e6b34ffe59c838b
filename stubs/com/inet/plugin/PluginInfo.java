// Stand-in for the host platform: the description that a plug-in class carries.
package com.inet.plugin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a server plug-in. It is inherited, so a plug-in class finds the description of its abstract base.
 */
@Documented
@Inherited
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo {

    /**
     * @return the unique id of the plug-in
     */
    String id();

    /**
     * @return the packages of the plug-in, separated by semicolons
     */
    String packages() default "";

    /**
     * @return the group of the plug-in
     */
    String group() default "";

    /**
     * @return flags such as "core"
     */
    String flags() default "";

    /**
     * @return the version of the plug-in
     */
    String version() default "";
}
