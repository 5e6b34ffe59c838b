package com.inet.report.util;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.lib.util.IOFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.report.PropertiesChecker;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache;
import com.inet.report.renderer.html.HtmlDocumentWriter;
import com.inet.report.renderer.html.viewer.HTMLViewer;
import com.inet.report.renderer.html.viewer.HTMLViewerScriptResource;
import com.inet.report.util.theme.ThemeCssProvider;
import com.inet.report.util.theme.ThemeDefaults;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Render data utils
 *
 */
public class RenderDataUtils
{

    /**
     * Holds viewer.html with $SCRIPT already filled in. $CSS and $PROMPT are replaced per call
     * because they depend on the request.
     */
    private static String viewerHtmlCache;

    /**
     * The latest last-modified time of every resource read through getViewerResource. It only
     * grows.
     */
    private static long lastModifiedTime = 0;

    private static final I18nMessages messages = new I18nMessages( "com.inet.report.renderer.html.i18n.LanguageResources",
        RenderDataUtils.class );

    private static final URL[] viewerScriptUrls =
    {
          HTMLViewer.class.getResource( "helper/events.js" ), //
          HTMLViewer.class.getResource( "helper/prototype.array.js" ), //
          HTMLViewer.class.getResource( "helper/prototype.element.js" ), //
          HTMLViewer.class.getResource( "helper/prototype.string.js" ), //
          HTMLViewer.class.getResource( "helper/functions.js" ), //
          HTMLViewer.class.getResource( "helper/generator.js" ), //
          HTMLViewer.class.getResource( "helper/jstorage.js" ), //
          HTMLViewer.class.getResource( "modules/keylistener.js" ), //
          HTMLViewer.class.getResource( "modules/print.js" ), //
          HTMLViewer.class.getResource( "modules/search.js" ), //
          HTMLViewer.class.getResource( "modules/export.js" ), //
          HTMLViewer.class.getResource( "modules/grouptree.js" ), //
          HTMLViewer.class.getResource( "modules/tapbar.js" ), //
          HTMLViewer.class.getResource( "modules/menubar.js" ), //
          HTMLViewer.class.getResource( "modules/popup.js" ), //
          HTMLViewer.class.getResource( "modules/prompts.js" ), //
          HTMLViewer.class.getResource( "modules/pagecount.js" ), //
          HTMLViewer.class.getResource( "script.js" ), //
    };

    private static FileCombiner themeFileCombiner;

    private static FileCombiner scriptFileCombiner;

    /**
     * Create lazy the theme file combiner.
     * 
     * @return file combiner with styles
     */
    public static synchronized FileCombiner getFileCombinerTheme()
    {
        // Created lazily under the class lock so only one combiner exists.
        if( themeFileCombiner == null )
        {
            themeFileCombiner = new FileCombiner( "htmlviewer.styles.css" );
        }
        return themeFileCombiner;
    }

    /**
     * Create lazy the script file combiner.
     * 
     * @return file combiner with scripts
     */
    public static synchronized FileCombiner getFileCombinerScripts()
    {
        if( scriptFileCombiner == null )
        {
            // Uses the HTMLViewerScriptResource entries registered with the plugin manager, such
            // as the one from registerViewerScriptExtensions.
            scriptFileCombiner =
                new FileCombiner( "htmlviewer.js", ServerPluginManager.getInstance().get( HTMLViewerScriptResource.class ) );
        }
        return scriptFileCombiner;
    }

    /**
     * write file data into os
     * 
     * @param os to be written
     * @param name of file
     * @param data of file
     * @throws IOException from stream
     */
    public static void writeFileData( OutputStream os, String name, byte[] data ) throws IOException
    {
        // Layout: a 4-byte little-endian name length, the name bytes, a 4-byte little-endian data
        // length, then the data. A 3-byte name starts with 03 00 00 00.
        byte[] namedata = BaseUtils.getBytes( name );
        os.write( RenderDataUtils.intToByteArray( namedata.length ) );
        os.write( namedata );
        os.write( RenderDataUtils.intToByteArray( data.length ) );
        os.write( data );
    }

    /**
     * Get the data required by the Java HTMLViewer.
     * 
     * @return htmlViewerData data
     * @throws IOException from stream
     */
    public static byte[] getHtmlViewerData() throws IOException
    {
        return getHtmlViewerData( null, null );
    }

    /**
     * register ViewerScriptExtensions
     * 
     * @param serverPluginManager to register for
     */
    public static void registerViewerScriptExtensions( ServerPluginManager serverPluginManager )
    {
        // The core viewer scripts from viewerScriptUrls, with the viewer messages attached to the
        // combined file.
        HTMLViewerScriptResource fileDescription = HTMLViewerScriptResource.fileDescription( 0, viewerScriptUrls );
        fileDescription.getCombinedFile().addMessages( messages );
        serverPluginManager.register( HTMLViewerScriptResource.class, fileDescription );
        // The default viewer CSS is registered under the same name the theme combiner is created
        // with.
        serverPluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( "htmlviewer.styles.css", 100, "htmlviewerdefaulttheme.css",
            new FileCombiner.CombinedFile( "text/css", new URL[] {
                                                              HtmlDocumentWriter.class.getResource( "viewer/css/corporatedesign.css" )
        } ) ) );

    }

    /**
     * Get the data required by the Java HTMLViewer.
     * 
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @return htmlViewerData data or null
     * @throws IOException from stream
     */
    public static byte[] getHtmlViewerData( HttpServletRequest request, HttpServletResponse response )
                    throws IOException
    {
        // The script part is built only once. Later changes to htmlviewer.js or viewer.html are
        // not picked up.
        if( viewerHtmlCache == null )
        {
            String script = getViewerResource( "htmlviewer.js" );
            viewerHtmlCache = getViewerResource( "viewer/viewer.html" ).replace( "$SCRIPT", script );
        }
        // The CSS is inserted on every call because the theme CSS can depend on the request.
        String html = viewerHtmlCache.replace( "$CSS", getViewerCSS( request, response ) );
        if( response != null )
        {
            boolean configurable = ServerPluginManager.getInstance().isPluginLoaded( "theme" );
            // Make sure the page gets reloaded after an updates here or css theme was changed
            if( com.inet.shared.servlet.ServletUtils.checkLastModified( request, response,
                    Math.max( lastModifiedTime, configurable ? ThemeCssProvider.getLastModified() : 0 ) ) )
            {
                // no need to send any data
                return null;
            }

        }

        // The prompt is filled in last. It is specific to this request and never cached.
        return BaseUtils.getBytes( html.replace( "$PROMPT", getViewerPrompt( request ) ) );
    }

    /**
     * Creates a request query based on the given request
     * 
     * @param request the HttpServletRequest or null
     * @return the prompt request query
     */
    public static String getViewerPrompt( HttpServletRequest request )
    {
        // Without a request the viewer gets an empty prompt array.
        Properties prompt = request != null ? WebUtils.getRequestProperties( request ) : null;
        if( prompt != null )
        {
            PropertiesChecker propertiesChecker = Cache.getPropertiesChecker();
            if( propertiesChecker != null )
            {
                try
                {
                    propertiesChecker.checkHtmlPageProperties( prompt );
                } catch( ReportException e )
                {
                    // A failed check is logged, and the rejected properties are not written.
                    BaseUtils.error( e );
                    return "var PROMPT = new Array();";
                }
            }
            return "var PROMPT = " + WebUtils.toJavaScript( prompt );
        }
        return "var PROMPT = new Array();";
    }

    /**
     * Creates a css style sheet based on the css parameter
     * 
     * @param request the HttpServletRequest or null
     * @param response the HttpServletResponse or null
     * @return the css style sheet
     * @throws IOException if the css data can't be accessed
     */
    public static String getViewerCSS( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        boolean configurable = ServerPluginManager.getInstance().isPluginLoaded( "theme" );
        // The theme CSS is used only with a response and a loaded theme plugin. Otherwise the
        // default CSS applies.
        return response != null && configurable
            ? ThemeCssProvider.getCss( request, response )
            : ThemeDefaults.getDefaultCss();
    }

    /**
     * Return viewer resources that may be customized in an extension.
     *
     * @param path path for the resource
     * @return content
     * @throws IOException if the resource can not be loaded or is not found.
     */
    public static String getViewerResource( String path ) throws IOException, FileNotFoundException
    {
        // Files into the CSS file combiner
        FileCombiner.CombinedFile file = getFileCombinerTheme().getCombinedFile( path );
        // Lookup order is the theme combiner, then the script combiner, then the classpath next to
        // HtmlDocumentWriter. The first hit wins, and every hit can raise lastModifiedTime.
        if( file != null )
        {
            lastModifiedTime = Math.max( lastModifiedTime, file.getLastModified() );
            return BaseUtils.getStringUTF8( file.getData() );
        }
        // Files into the script file combiner
        file = getFileCombinerScripts().getCombinedFile( path );
        if( file != null )
        {
            lastModifiedTime = Math.max( lastModifiedTime, file.getLastModified() );
            return BaseUtils.getStringUTF8( file.getData() );
        }
        URL resource = HtmlDocumentWriter.class.getResource( path );
        if( resource != null )
        {
            // A connection that reports 0 for an unknown time leaves lastModifiedTime unchanged.
            lastModifiedTime = Math.max( lastModifiedTime, resource.openConnection().getLastModified() );
            return BaseUtils.getStringUTF8( IOFunctions.getFileBuffer( resource ) );
        }
        throw new FileNotFoundException( path );
    }

    /**
     * @return lastModified time of html viewer data
     */
    public static long getLastModified()
    {
        return lastModifiedTime;
    }

    /**
     * Converts intValue to byte array 4 bytes long
     * 
     * @param intValue the int value to convert to a byte array
     * @return byte array representation of intValue as 4 bytes long
     */
    public static byte[] intToByteArray( int intValue )
    {
        // Little-endian, low byte first. For example, 258 gives {2, 1, 0, 0}.
        byte[] byteArray = new byte[4];

        byteArray[3] = (byte)( intValue >> 24 );
        byteArray[2] = (byte)( intValue >> 16 );
        byteArray[1] = (byte)( intValue >> 8 );
        byteArray[0] = (byte)intValue;

        return byteArray;
    }

}
