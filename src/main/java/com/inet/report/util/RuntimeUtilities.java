package com.inet.report.util;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.report.PromptRequestWarning;
import com.inet.report.ReportException;
import com.inet.report.prompt.HtmlPromptDialog;
import com.inet.report.renderer.java.JavaViewerErrorData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Runtime utilities. Helper class are used by the server and core.
 */
@InternalApi
public class RuntimeUtilities
{
    private static HtmlPromptDialog promptDialog;

    static
    {
        // Looked up once at class load. If it is null, prompts cannot be shown as an HTML page.
        promptDialog = ServerPluginManager.getInstance().getOptionalInstance( HtmlPromptDialog.class );
        if( promptDialog == null )
        {
            BaseUtils.info( "No html prompt dialog available" );
        }
    }

    /**
     * private ctor
     */
    private RuntimeUtilities()
    {
    }

    /**
     * @param e the Throwable
     * @param parameter the properties
     * @return the error data.
     */
    public static final byte[] getErrorData( Throwable e, Properties parameter )
    {
        // The error types here must stay in step with the content types in getErrorContentType.
        switch( getErrorType( e, parameter ) )
        {
            case 0:
                return JavaViewerErrorData.getErrorData( e, parameter );
            case 1:
                return getClearReportsError( e, parameter );
            case 2:
                try
                {
                    // Type 2 wraps the JSON error in a script assignment to groupTreeJson for a
                    // .js page request.
                    String json = BaseUtils.getStringUTF8( getClearReportsError( e, parameter ) );
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    UTF8StreamWriter out = new UTF8StreamWriter( baos );
                    out.append( "var groupTreeJson=" );
                    new Json().toJson( json, out );
                    out.close();
                    return baos.toByteArray();
                } catch( IOException e1 )
                {
                    BaseUtils.error( e1 );
                    // An I/O failure is logged and then rethrown unchecked, so no partial data is
                    // returned.
                    throw new RuntimeException( e1 );
                }
            case 4:
                if( promptDialog != null )
                {
                    return promptDialog.getPromptRequest( (PromptRequestWarning)e, parameter )
                            .getBytes( StringFunctions.UTF8 );
                }
                // The new ReportException is not a PromptRequestWarning, so the second call gets
                // another error type and the recursion ends.
                e = new ReportException( "No HTML prompt plugin available and the report has prompts.", 0 ).initCause( e );
                return getErrorData( e, parameter );
            default:
                // Type 3 and any other value give the HTML error page.
                return getHtmlError( e, parameter );
        }
    }

    /**
     * Get the error type, that defines the page responsibale for showing the error.
     *
     * @param e the Throwable
     * @param parameter the properties
     * @return the error type
     */
    static int getErrorType( Throwable e, Properties parameter )
    {
        // The order of the checks matters. The java2 viewer wins even for prompt requests, and the
        // export checks run only without an "init" parameter.
        if( "java2".equals( parameter.getProperty( "viewer" ) ) )
        {
            return 0;
        } else if( e instanceof PromptRequestWarning )
        {
            return 4;
        } else if( parameter.getProperty( "init" ) == null )
        {
            String fmt = parameter.getProperty( "export_fmt" );
            // An HTML export whose "page" ends in ".js" gets the script form, any other page gets
            // JSON, and no page falls through to the "cmd" check.
            if( fmt != null && fmt.startsWith( "htm" ) )
            {
                String page = parameter.getProperty( "page" );
                if( page != null )
                {
                    if( page.endsWith( ".js" ) )
                    {
                        return 2;
                    } else
                    {
                        return 1;
                    }
                }
            }
            if( "export".equals( parameter.getProperty( "cmd" ) ) )
            {
                return 1;
            }
        }
        return 3;
    }

    /**
     * @param e the Throwable
     * @param parameter the properties
     * @return the error data
     */
    private static byte[] getClearReportsError( Throwable e, Properties parameter )
    {
        return ClearReportsUtils.getJsonError( e, parameter );
    }

    /**
     * Returns the content type for a error.
     *
     * @param e the Java exception
     * @param parameter the properties that has been used to configure the report
     * @return the content type. The format depend on the type of the error. (Java viewer, AJAX, ...)
     */
    final static String getErrorContentType( Throwable e, Properties parameter )
    {
        // Must match getErrorData. Types 3 and 4 both produce HTML pages.
        switch( getErrorType( e, parameter ) )
        {
            case 0:
                return "application/crystalclear";
            case 4:
            case 3:
                return "text/html; charset=utf-8";
            case 1:
                return "application/json";
            case 2:
                return "application/javascript; charset=utf-8";
        }
        return "text/html; charset=utf-8";
    }

    /**
     * @param e the Throwable
     * @param parameter the properties
     * @return error html
     */
    static byte[] getHtmlError( Throwable e, Properties parameter )
    {
        // Prompt requests get the prompt page here as well, when a dialog is available.
        if( promptDialog != null && e instanceof PromptRequestWarning )
        {
            return promptDialog.getPromptRequest( (PromptRequestWarning)e, parameter ).getBytes( StringFunctions.UTF8 );
        }
        return ClearReportsUtils.getHtmlError( e, parameter );
    }
}
