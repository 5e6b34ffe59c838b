package com.inet.report.util.theme;

import java.io.IOException;

import com.inet.report.util.RenderDataUtils;

/**
 * The viewer's look when no theme is configured.
 */
public class ThemeDefaults {

    private ThemeDefaults() {
    }

    /**
     * @return the default CSS of the viewer page
     * @throws IOException if the CSS can not be read
     */
    public static String getDefaultCss() throws IOException {
        return RenderDataUtils.getViewerResource( "viewer/css/corporatedesign.css" );
    }
}
