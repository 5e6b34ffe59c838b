package com.inet.report.util.theme;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.report.renderer.html.HtmlDocumentWriter;

/**
 * The viewer CSS when the theme plug-in is loaded: the viewer's default CSS is handed to the theme plug-in's combiner,
 * which adds the theme's own files to it.
 */
public class ThemeCssProvider {

    /** the name of the theme plug-in's combiner */
    static final String COMBINER = "theme";

    /** the file under which the viewer CSS is combined */
    static final String FILE = "htmlviewer.css";

    private ThemeCssProvider() {
    }

    /**
     * Registers the viewer's default CSS with the theme combiner.
     * @param pluginManager the plug-in manager
     */
    public static void register( ServerPluginManager pluginManager ) {
        URL css = HtmlDocumentWriter.class.getResource( "viewer/css/corporatedesign.css" );
        pluginManager.register( CombinedFileDescription.class,
                                new CombinedFileDescription( COMBINER, 100, FILE, new FileCombiner.CombinedFile( "text/css", new URL[] { css } ) ) );
    }

    /**
     * @param request the request
     * @param response the response
     * @return the themed viewer CSS
     * @throws IOException if the CSS can not be read
     */
    public static String getCss( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        return BaseUtils.getStringUTF8( getFile().getData() );
    }

    /**
     * @return the time of the last change of the themed viewer CSS
     */
    public static long getLastModified() {
        try {
            return getFile().getLastModified();
        } catch( IOException e ) {
            BaseUtils.error( e );
            return 0;
        }
    }

    private static FileCombiner.CombinedFile getFile() throws IOException {
        FileCombiner.CombinedFile file = new FileCombiner( COMBINER ).getCombinedFile( FILE );
        if( file == null ) {
            throw new IOException( "Theme CSS not registered: " + FILE );
        }
        return file;
    }
}
