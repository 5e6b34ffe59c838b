package com.inet.viewer.archive;

import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Creates RenderData from and archive source for non-connected (no server) access.
 * It is also used for saving a IS-like archive of the report.
 */
public class ArchiveFactory {

    /**
     * This value goes into the info section and into the comment of every zip entry written by
     * writeSections.
     */
    static String getArchiveVersion() {
        return "1.0";
    }

    /**
     * this method creates a RenderData object from a InputStream.
     * 
     * @param src the source InputStream of the IS-like archive.
     * 
     * @throws ViewerException
     * @return a RenderData object.
     */
    public static RenderData readArchive( final InputStream src ) throws ViewerException {
        try {
            return ArchiveRenderData.readData( src );
        } catch (IOException ioe) {
            throw ViewerException.createViewerException( ioe );
        }
    }

    /**
     * this method send the RenderData object to the stream, specified. This
     * stream will contain a IS-like archive of the report. The stream should be
     * closed by the calling program.
     * 
     * this method accept a RenderData as a source.
     * 
     * @param out the stream that will contain the IS-like archive post this
     *            call.
     * @param src is the RenderData that we need to send to the viewer.
     * @throws ViewerException
     */
    public static void writeData( final OutputStream out, final RenderData src ) throws ViewerException {
        try {
            // Any other RenderData is first copied into an ArchiveRenderData. That copy fetches
            // every page and the fonts from the source, and throws if a page holds an error token
            // or needs prompts.
            if (src instanceof ArchiveRenderData)
                ArchiveRenderData.writeSections( out, (ArchiveRenderData)src );
            else
                ArchiveRenderData.writeSections( out, new ArchiveRenderData( src ) );
        } catch (IOException ioe) {
            throw ViewerException.createViewerException( ioe );
        }
    }

    /**
     * this method send the RenderData object to the stream, specified. This
     * stream will contain a IS-like archive of the report. The stream should be
     * closed by the calling program.
     * 
     * this method accept a RenderData as a source.
     * 
     * @param out the stream that will contain the IS-like archive post this
     *            call.
     * @param src is the RenderData that we need to send to the viewer.
     * @throws ViewerException
     */
    public static void writeArchive( final OutputStream out, final RenderData src ) throws ViewerException {
        try {
            if (src instanceof ArchiveRenderData)
                writeJarWithData( out, (ArchiveRenderData)src );
            else
                writeJarWithData( out, new ArchiveRenderData( src ) );
        } catch (IOException ioe) {
            throw ViewerException.createViewerException( ioe );
        }
    }

    // copies the viewer jar containing this class and appends the archive data as entry "data.jra"
    private static void writeJarWithData( final OutputStream out, final ArchiveRenderData src ) throws IOException {
        // Inside a jar this URL has the form "jar:<jar
        // url>!/com/inet/viewer/archive/ArchiveFactory.class". For example,
        // "jar:file:/x/v.jar!/..." yields "file:/x/v.jar".
        URL url = ArchiveFactory.class.getResource( "ArchiveFactory.class" );
        if (url == null)
            throw new IOException( "Could not find class ArchiveFactory" );
        String strUrl = url.toString();
        String head = "jar:";
        int headIndex = strUrl.indexOf( head );
        String jarURL;
        // When the class is loaded from a directory, there is no jar to copy, so this fails.
        if (headIndex == -1)
            throw new IOException( "Could not find ReportViewer.jar library in classpath" );//$NON-NLS-1$
        jarURL = strUrl.substring( headIndex + head.length(), strUrl.indexOf( '!', headIndex ) );

        InputStream jarIn = new URL( jarURL ).openStream();
        ZipInputStream zin = new ZipInputStream( jarIn );
        ZipOutputStream zout = new ZipOutputStream( out );
        ZipEntry entry;
        try {
            while ((entry = zin.getNextEntry()) != null) {
                // Every jar entry is copied in order, using the ZipEntry copy constructor to carry
                // over the entry's metadata. The data is compressed anew, so the old compressed
                // size does not apply.
                ZipEntry copy = new ZipEntry( entry );
                copy.setCompressedSize( -1 );
                zout.putNextEntry( copy );
                new StreamCopier( zin, zout ).copyAll();
                zout.closeEntry();
            }
        } finally {
            // closes the jar stream under it too
            zin.close();
        }
        // The archive is always the last entry, named "data.jra". readData recognises this name
        // and reads the nested zip stored in it.
        zout.putNextEntry( new ZipEntry( "data.jra" ) );
        // writeData writes a complete zip of its own into this entry, so the archive sits inside
        // the jar as a nested zip.
        writeData( zout, src );
        zout.closeEntry();
        // This uses finish and not close, so the central directory is written but the caller's
        // stream stays open.
        zout.finish();
    }
}
