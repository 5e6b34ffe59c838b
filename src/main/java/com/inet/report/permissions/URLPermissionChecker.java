package com.inet.report.permissions;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigValue;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.config.ConfigKey;
import com.inet.report.i18n.ReportErrorCode;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * use to check url for permissions.
 */
@InternalApi
public class URLPermissionChecker
{

  private static final List<PluginPermissionChecker> pluginCheckers = ServerPluginManager.getInstance()
      .get( PluginPermissionChecker.class );

  private static ArrayList<String> localHostNames;

  private static InetAddress[] localHostAddresses;

  private static final ConfigValue<Boolean> repositoryEnabled = new ConfigValue<Boolean>(ConfigKey.REPOSITORY_ENABLED);

  private static final ConfigValue<Boolean> fileLocationEnabled = new ConfigValue<Boolean>(ConfigKey.FILELOCATION_ENABLED);

  private static final ConfigValue<Boolean> jndiLocationEnabled = new ConfigValue<Boolean>(ConfigKey.JNDILOCATION_ENABLED);

  private static final ConfigValue<Boolean> localhostEnabled = new ConfigValue<Boolean>(ConfigKey.LOCALHOST_ENABLED);

  private static final ConfigValue<String> repository = new ConfigValue<String>(ConfigKey.REPOSITORY);

  private static synchronized void init()
  {
    if( localHostNames == null || localHostAddresses == null )
    {
      try
      {
        localHostNames = new ArrayList<>();
        localHostNames.add( "localhost" );
        localHostNames.add( "127.0.0.1" );
        localHostNames.add( "127.0.1.1" );
        String localhostName = InetAddress.getLocalHost().getHostName();
        localHostNames.add( localhostName.toLowerCase() );
        localHostAddresses = InetAddress.getAllByName( localhostName );
      }
      catch( Exception e )
      {
        BaseUtils.error( e );
        // The names already added are kept. An empty address array prevents later calls from
        // retrying and keeps the address loop free of nulls.
        if( localHostAddresses == null )
        {
          localHostAddresses = new InetAddress[0];
        }
      }
    }
  }

  /**
   * Check report location
   *
   * @param location the File name, URL, JNDI URL, ...
   * @throws ReportAccessDeniedException will thrown if the location is not allowed
   */
  public static void checkReportLocation( URL location ) throws ReportAccessDeniedException
  {
    // if repository is disabled, then access is granted to all locations
    if( !repositoryEnabled.get() )
      return;

    // A plugin returning true grants access before any built-in rule. False falls through to the
    // other rules.
    for( PluginPermissionChecker pluginChecker : pluginCheckers )
    {
      if( pluginChecker.checkReportLocation( location ) )
        return;
    }

    init();

    try
    {
      // if the URL is a JAR file, use the file URL to validate the location
      URLConnection connection = location.openConnection();
      if( connection instanceof JarURLConnection )
      {
        // A jar URL such as "jar:file:/x.jar!/a.rpt" is judged by its archive "file:/x.jar".
        location = ((JarURLConnection)connection).getJarFileURL();
      }
    }
    catch( Throwable t )
    {
      // ignore all exceptions and check the original location (below)
      BaseUtils.error( t.getMessage()+"- while checking Report Location of "+ location );
      BaseUtils.printStackTrace( t );
    }

    String protocol = location.getProtocol();
    boolean isFile = protocol.equals( "file" );

    // if files are allowed, then access is granted for file URLs
    if( fileLocationEnabled.get() && isFile )
    {
      return;
    }

    // if JNDI is allowed, then access is granted for JNDI URLs
    if( jndiLocationEnabled.get() && protocol.equals( "jndi" ) )
    {
      return;
    }

    // if local host access is allowed, granted access for local host URLs
    if( localhostEnabled.get() )
    {
      String host = location.getHost().toLowerCase();
      if( host != null && host.length() > 0 )
      {
        for( int i=0; i < localHostNames.size(); i++ )
        {
          if( localHostNames.get( i ).equals( host ) )
            return;
        }
        for( int i=0; i < localHostAddresses.length; i++ )
        {
          if( localHostAddresses[i].getHostAddress().equalsIgnoreCase( host ) )
            return;
        }
      }
    }

    String sRepository = repository.get();
    // access is granted for locations inside one of the configured repository entries
    if( sRepository.length() > 0 )
    {
      // Repository entries are separated by ';' or ','.
      String[] segments = sRepository.split( "[;,]" );

      for( int i=0; i < segments.length; i++ )
      {
        try
        {
          String segment = segments[i];
          if( isFile && segment.startsWith( "file:" ) )
          {
            // File segments are compared as canonical file paths, not as URL text. The first five
            // characters are the "file:" prefix. Both paths are percent-decoded; a '+' stays a '+'.
            if(isSubDirectory( new File( decode( location.getFile() ) ), new File( decode( segment.substring( 5 ) ) )))
              return;
            continue;
          }
          else if( !isInsideLocation( location, segment ) )
          {
            continue;
          }
          return;
        }
        catch( IOException e)
        {
          // A segment whose path cannot be resolved is skipped, and the remaining segments are
          // still tried.
          BaseUtils.printStackTrace( e );
        }
      }
    }

    if( BaseUtils.isParanoid() )
    {
      BaseUtils.paranoid( "Report location invalid!" );
    }
    throw new ReportAccessDeniedException( ReportErrorCode.IllegalPath, location );
  }

  private static boolean isInsideLocation( URL location, String segment )
  {
    URI uri;
    try
    {
      uri = location.toURI();
    }
    catch( URISyntaxException e )
    {
      try
      {
        // If toURI rejects the URL text, the multi-argument constructor quotes characters that are
        // illegal in a URI and retries. A URL that still fails is never inside a segment.
        uri = new URI( location.getProtocol(), location.getUserInfo(), location.getHost(), location.getPort(),
                       location.getPath(), location.getQuery(), location.getRef() );
      }
      catch( URISyntaxException e2 )
      {
        return false;
      }
    }
    String url = uri.normalize().toString();
    if( segment.isEmpty() || !url.startsWith( segment ) )
      return false;
    if( url.length() == segment.length() || segment.endsWith( "/" ) || segment.endsWith( ":" ) )
      return true;
    char next = url.charAt( segment.length() );
    return next == '/' || next == '?' || next == '#';
  }

  private static String decode( String path )
  {
    return URLDecoder.decode( path.replace( "+", "%2B" ), StandardCharsets.UTF_8 );
  }

  static boolean isSubDirectory( File child, File parent ) throws IOException
  {
    String childStr = child.getCanonicalPath();
    String parentStr = parent.getCanonicalPath();
    // The trailing separator keeps parent "/data/rep" from accepting "/data/report/x". Canonical
    // paths also resolve ".." and links before the prefix test.
    if( ! parentStr.endsWith( File.separator ) )
      parentStr = parentStr + File.separator;
    return childStr.startsWith( parentStr );
  }

}
