// Stand-in for the host platform: removes an installed application.
package com.inet.plugin.uninstall;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import com.inet.config.ConfigurationManager;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * Uninstalls an application on the console: lets the plug-in clean up, then removes the files of the installation.
 */
public abstract class Uninstaller {

    private final String appName;

    /**
     * @param args the command line arguments; the stand-in knows no options
     * @param appName the name of the application
     * @param pluginManager the plug-in manager of the application
     */
    public Uninstaller( String[] args, String appName, ServerPluginManager pluginManager ) {
        this.appName = appName;
    }

    /**
     * Removes every file of the installation.
     */
    protected abstract void removeAllFilesFromInstallDir();

    /**
     * Deletes a file, or a folder with everything in it. Symbolic links are deleted, not followed. Failures are
     * printed and do not stop the rest.
     * @param path the file or folder
     */
    protected void removeFileOrDir( Path path ) {
        if( !Files.exists( path, LinkOption.NOFOLLOW_LINKS ) ) {
            return;
        }
        try {
            Files.walkFileTree( path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) {
                    delete( file );
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed( Path file, IOException exc ) {
                    System.err.println( "Cannot read " + file + ": " + exc );
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory( Path dir, IOException exc ) {
                    delete( dir );
                    return FileVisitResult.CONTINUE;
                }
            } );
        } catch( IOException e ) {
            System.err.println( "Cannot remove " + path + ": " + e );
        }
    }

    private static void delete( Path path ) {
        try {
            Files.delete( path );
        } catch( IOException e ) {
            System.err.println( "Cannot delete " + path + ": " + e );
        }
    }

    /**
     * Uninstalls: resets the plug-in, then removes the files of the installation.
     * @param plugin the plug-in of the application
     * @param logo the logo of the application, or null; not shown on the console
     * @param icon the icon of the application, or null; not shown on the console
     */
    public void uninstall( ServerPlugin plugin, URL logo, URL icon ) {
        System.out.println( "Uninstalling " + appName + " with the configuration " + ConfigurationManager.getInstance().getCurrent() + "..." );
        plugin.reset();
        System.out.println( "Removing the files of " + appName + "..." );
        removeAllFilesFromInstallDir();
        System.out.println( appName + " has been uninstalled." );
    }
}
