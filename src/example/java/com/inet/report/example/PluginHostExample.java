package com.inet.report.example;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.inet.config.ConfigurationManager;
import com.inet.config.setup.ConfigInfo;
import com.inet.config.setup.FullConfigurationNameParser;
import com.inet.http.PluginServlet;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.report.plugins.ReportingServerPlugin;

/**
 * Does the host platform's part for the reporting plug-in: loads it as the host would, prints what it registered, and
 * serves its servlets on the loopback address of this machine until it is stopped.
 * <p>
 * Arguments: an optional configuration "&lt;scope name&gt;/&lt;name&gt;" (e.g. "User/Test") that is created if absent and
 * made current. The system property "port" replaces the application's default port.
 */
public class PluginHostExample {

    public static void main( String[] args ) throws Exception {
        ConfigurationManager configurations = ConfigurationManager.getInstance();
        if( args.length > 0 ) {
            ConfigInfo info = new FullConfigurationNameParser().parse( args[0] )
                                .orElseThrow( () -> new IllegalArgumentException( "Not a configuration name <scope>/<name>: " + args[0] ) );
            configurations.setCurrent( configurations.create( info.scope(), info.name() ) );
        }
        System.out.println( "Configuration: " + configurations.getCurrent() );

        ServerPluginManager pluginManager = ServerPluginManager.getInstance();
        HelpProviderContainer help = new HelpProviderContainer();
        pluginManager.load( new ReportingServerPlugin(), help );
        pluginManager.start();
        for( Class<?> type : pluginManager.getExtensionTypes() ) {
            System.out.println( type.getName() + ":" );
            for( Object extension : pluginManager.get( type ) ) {
                System.out.println( "    " + extension.getClass().getName() );
            }
        }
        System.out.println( "Help providers:" );
        for( HelpProviderImpl provider : help.getProviders() ) {
            System.out.println( "    " + provider.getId() + " (" + provider.getHelpSetFile() + ", " + provider.getPriority() + ")" );
        }

        int port = Integer.getInteger( "port", pluginManager.get( ApplicationDescription.class ).get( 0 ).getDefaultPort() );
        Server server = new Server( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ) );
        ServletContextHandler context = new ServletContextHandler();
        for( PluginServlet servlet : pluginManager.get( PluginServlet.class ) ) {
            context.addServlet( new ServletHolder( servlet ), servlet.getPathSpec() + "/*" );
            System.out.println( "Serving http://127.0.0.1:" + port + servlet.getPathSpec() );
        }
        server.setHandler( context );
        server.start();
        System.out.println( "Stop with Ctrl+C." );
        server.join();
    }
}
