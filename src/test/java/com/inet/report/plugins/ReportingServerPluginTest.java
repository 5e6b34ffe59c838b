/*
 * Tests what ReportingServerPlugin registers with the ServerPluginManager singleton: servlets,
 * structure providers, error handler, viewer script, combined files, decoders and help providers,
 * in a set order. The second test loads three nested plug-ins that carry the ids of other host
 * plug-ins and call super(false). It then shows that the reporting plug-in adds the
 * users-and-groups help page and the remote GUI and theme combined files only once those ids are
 * loaded. types and ids turn registration lists into class lists and help ids for comparison.
 */
package com.inet.report.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.report.BaseUtils;
import com.inet.report.encode.DecoderFactory;
import com.inet.report.jsonrpc.JsonRpcPluginServlet;
import com.inet.report.plugins.structure.ClearReportsStructureProvider;
import com.inet.report.plugins.structure.ReportingStructureProvider;
import com.inet.report.renderer.html.viewer.HTMLViewerScriptResource;
import com.inet.report.servlets.ReportPluginServlet;
import com.inet.report.util.ReportingErrorHandlerProvider;

public class ReportingServerPluginTest {

    /** Other plug-ins of the host that the reporting plug-in looks for. */
    @PluginInfo( id = "remotegui" )
    static class RemoteGui extends AbstractReportingServerPlugin {
        RemoteGui() {
            super( false );
        }
    }

    @PluginInfo( id = "usersandgroupsmanager" )
    static class UsersAndGroups extends RemoteGui {
    }

    @PluginInfo( id = "theme" )
    static class Theme extends RemoteGui {
    }

    private static List<Class<?>> types( List<?> list ) {
        // The explicit type witness makes map yield Class<?> elements, so the result compares with
        // List.of of class literals.
        return list.stream().<Class<?>> map( Object::getClass ).toList();
    }

    private static List<String> ids( HelpProviderContainer help ) {
        return help.getProviders().stream().map( HelpProviderImpl::getId ).toList();
    }

    @Test
    public void registersExtensionsAndHelp() {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        HelpProviderContainer help = new HelpProviderContainer();
        spm.load( new ReportingServerPlugin(), help );

        assertTrue( spm.isPluginLoaded( "reporting" ) );
        assertEquals( "Clear Reports", spm.get( ApplicationDescription.class ).get( 0 ).getApplicationName() );
        assertEquals( List.of( ReportingStructureProvider.class, ClearReportsStructureProvider.class ), types( spm.get( ConfigStructureProvider.class ) ) );
        assertEquals( List.of( ReportPluginServlet.class, JsonRpcPluginServlet.class ), types( spm.get( PluginServlet.class ) ) );
        assertEquals( List.of( ReportingErrorHandlerProvider.class ), types( spm.get( ServletErrorHandlerProvider.class ) ) );
        assertEquals( 1, spm.get( HTMLViewerScriptResource.class ).size() );
        assertEquals( List.of( "htmlviewerdefaulttheme.css" ), spm.get( CombinedFileDescription.class ).stream().map( CombinedFileDescription::getFileName ).toList() );
        // The reporting plug-in registers eight DecoderFactory instances.
        assertEquals( 8, spm.get( DecoderFactory.class ).size() );
        // Help providers keep their registration order.
        assertEquals( List.of( "documentation", "release-information", "javaviewer", "help" ), ids( help ) );
    }

    @Test
    public void optionalPartsFollowTheOtherPlugins() throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // the reduced plug-in registers decoders, the JSON-RPC servlet and the error handler only
        int servlets = spm.get( PluginServlet.class ).size();
        int structures = spm.get( ConfigStructureProvider.class ).size();
        spm.load( new RemoteGui(), new HelpProviderContainer() );
        // The one servlet the reduced plug-in appends sits at the old count as index.
        assertEquals( JsonRpcPluginServlet.class, spm.get( PluginServlet.class ).get( servlets ).getClass() );
        assertEquals( servlets + 1, spm.get( PluginServlet.class ).size() );
        // No structure provider is added by the reduced plug-in.
        assertEquals( structures, spm.get( ConfigStructureProvider.class ).size() );
        spm.load( new UsersAndGroups(), new HelpProviderContainer() );
        spm.load( new Theme(), new HelpProviderContainer() );

        HelpProviderContainer help = new HelpProviderContainer();
        spm.load( new ReportingServerPlugin(), help );
        // The users-and-groups page appears, at index 2, only because a plug-in with that id was
        // loaded first.
        assertEquals( List.of( "documentation", "release-information", "usersandgroups", "javaviewer", "help" ), ids( help ) );
        assertEquals( com.inet.usersandgroups.UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER, help.getProviders().get( 2 ).getPermission() );

        // The get fails the test if no remotegui combined file was registered.
        CombinedFileDescription remoteGui = spm.get( CombinedFileDescription.class ).stream().filter( d -> d.getCombinerName().equals( "remotegui" ) ).findFirst().get();
        assertEquals( "remotegui.lib.js", remoteGui.getFileName() );
        // The remote GUI script carries the reporting translations as JSON text.
        assertTrue( BaseUtils.getStringUTF8( remoteGui.getCombinedFile().getData() ).contains( "\"reporting.title\":\"Reporting\"" ) );
        assertTrue( spm.get( CombinedFileDescription.class ).stream().anyMatch( d -> d.getCombinerName().equals( "theme" ) ) );

        // the designer hides the security page of the configuration help
        HelpProviderImpl configHelp = help.getProviders().get( 4 );
        // The Security page shows until designer mode is set; other pages such as logging stay
        // visible afterwards.
        assertTrue( configHelp.isVisible( new HelpPage( "Security" ) ) );
        AbstractStructureProvider.setDesigner( true );
        assertFalse( configHelp.isVisible( new HelpPage( "Security" ) ) );
        assertTrue( configHelp.isVisible( new HelpPage( "logging" ) ) );
    }
}
