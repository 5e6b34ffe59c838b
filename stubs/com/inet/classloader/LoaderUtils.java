// Stand-in for the host platform: class loader helpers.
package com.inet.classloader;

import java.net.URL;

/**
 * Finds resources through the class loader of a plug-in.
 */
public class LoaderUtils {

    private LoaderUtils() {
    }

    /**
     * @param path the resource path, without a leading slash
     * @param context an object of the plug-in
     * @return the resource or null if it does not exist
     */
    public static URL getResource( String path, Object context ) {
        return context.getClass().getClassLoader().getResource( path );
    }
}
