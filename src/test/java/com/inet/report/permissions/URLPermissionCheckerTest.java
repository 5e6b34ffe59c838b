/*
 * Tests URLPermissionChecker.checkReportLocation against repository settings written into a fresh
 * current configuration, and isSubDirectory on plain paths. Before any test, a plug-in checker is
 * registered that allows every path ending in /granted.rpt. assertDenied expects an IllegalPath
 * ReportAccessDeniedException whose message contains its first argument. The flags are then
 * switched one at a time, so each step shows which locations a setting refuses and the next one
 * admits.
 */
package com.inet.report.permissions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.i18n.ReportErrorCode;

public class URLPermissionCheckerTest {

    @TempDir
    Path dir;

    private static void set( ConfigKey key, String value ) {
        ConfigurationManager.getInstance().getCurrent().put( key.getKey(), value );
    }

    private static void assertDenied( String url ) {
        // The URL is built inside the executable, so a malformed test URL fails the assertion
        // instead of escaping it.
        ReportAccessDeniedException e = assertThrows( ReportAccessDeniedException.class, () -> URLPermissionChecker.checkReportLocation( new URL( url ) ), url );
        assertEquals( ReportErrorCode.IllegalPath.getErrorCode(), e.getErrorCode() );
        assertTrue( e.getMessage().contains( e.getArgs()[0].toString() ), e.getMessage() );
    }

    @BeforeAll
    public static void registerChecker() {
        // a plug-in that allows more locations, registered before the checker is loaded
        ServerPluginManager.getInstance().register( PluginPermissionChecker.class, url -> url.getPath().endsWith( "/granted.rpt" ) );
    }

    @Test
    public void reportLocations() throws Exception {
        Configuration config = ConfigurationManager.getInstance().create( ConfigurationManager.SCOPE_USER, "Locations" + System.nanoTime() );
        ConfigurationManager.getInstance().setCurrent( config );
        Path reports = Files.createDirectories( dir.resolve( "reports" ) );
        // This sibling shares the prefix "reports", so a check that compared text prefixes without
        // a separator would wrongly admit reportsX/a.rpt.
        Files.createDirectories( dir.resolve( "reportsX" ) );
        // The space shows that the repository entry, written as "file:" plus the raw path, still
        // matches the URI form of the path with its encoded space.
        Path spaced = Files.createDirectories( dir.resolve( "my reports" ) );
        set( ConfigKey.REPOSITORY_ENABLED, "true" );
        set( ConfigKey.FILELOCATION_ENABLED, "false" );
        set( ConfigKey.LOCALHOST_ENABLED, "false" );
        set( ConfigKey.REPOSITORY, reports.toUri() + ";http://intra.example/reports/,http://intra.example/app;file:" + spaced );

        // The repository list mixes ';' and ',' separators; a file below the first entry, even in
        // a subfolder, must pass.
        URLPermissionChecker.checkReportLocation( reports.resolve( "q1/a.rpt" ).toUri().toURL() );
        URLPermissionChecker.checkReportLocation( spaced.resolve( "a.rpt" ).toUri().toURL() );
        // A jar URL is judged by the file it points into, which lies inside the reports directory.
        URLPermissionChecker.checkReportLocation( new URL( "jar:" + reports.resolve( "r.jar" ).toUri() + "!/a.rpt" ) );
        URLPermissionChecker.checkReportLocation( new URL( "http://intra.example/reports/a.rpt" ) );
        // The bare application entry admits itself and its query string, but not the longer path
        // "application" checked below.
        URLPermissionChecker.checkReportLocation( new URL( "http://intra.example/app?report=a.rpt" ) );
        URLPermissionChecker.checkReportLocation( new URL( "http://intra.example/app" ) );
        // Allowed only by the registered plug-in checker, since the host is in no repository
        // entry.
        URLPermissionChecker.checkReportLocation( new URL( "http://other.example/granted.rpt" ) );
        // A ".." that climbs out of an entry is refused for file and http URLs alike.
        assertDenied( reports.toUri() + "../a.rpt" );
        assertDenied( dir.resolve( "reportsX/a.rpt" ).toUri().toString() );
        assertDenied( "http://intra.example/reports/../a.rpt" );
        assertDenied( "http://intra.example/application/a.rpt" );
        // Refused while LOCALHOST_ENABLED is false.
        assertDenied( "http://localhost/a.rpt" );

        set( ConfigKey.LOCALHOST_ENABLED, "true" );
        // Host matching ignores case once localhost is enabled.
        URLPermissionChecker.checkReportLocation( new URL( "http://LocalHost/a.rpt" ) );
        set( ConfigKey.FILELOCATION_ENABLED, "true" );
        URLPermissionChecker.checkReportLocation( new URL( "file:/anywhere/a.rpt" ) );
        // Enabling file locations admits any file URL but no other host while the repository is
        // still enabled.
        assertDenied( "http://other.example/a.rpt" );
        set( ConfigKey.REPOSITORY_ENABLED, "false" );
        // With the repository disabled, the test expects this foreign host to be accepted.
        URLPermissionChecker.checkReportLocation( new URL( "http://other.example/a.rpt" ) );
    }

    @Test
    public void subDirectoriesEndAtTheSeparator() throws Exception {
        assertTrue( URLPermissionChecker.isSubDirectory( new File( "/data/rep/x" ), new File( "/data/rep" ) ) );
        // A trailing separator on the parent gives the same result.
        assertTrue( URLPermissionChecker.isSubDirectory( new File( "/data/rep/x" ), new File( "/data/rep/" ) ) );
        assertFalse( URLPermissionChecker.isSubDirectory( new File( "/data/report/x" ), new File( "/data/rep" ) ) );
        // The ".." path must count as outside, just like the "report" folder, which only shares a
        // text prefix.
        assertFalse( URLPermissionChecker.isSubDirectory( new File( "/data/rep/../x" ), new File( "/data/rep" ) ) );
    }
}
