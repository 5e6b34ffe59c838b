/*
 * Serves report data from an archive: named sections sit in one map, and every getter looks its
 * section up by name. The map is filled in one of two ways. Either the constructor copies a live
 * RenderData, first its pages, then an info, group tree and fonts section built from what a scan
 * of each page's tokens found. Or readData loads sections from zip entries. writeSections writes
 * every section back as a zip entry. The calls that serve a live report return null, false or 0,
 * or do nothing.
 */
package com.inet.viewer.archive;

import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;
import com.inet.viewer.archive.search.SearchHandler;
import com.inet.viewer.i18n.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * this class implements RenderData and get its data from the IS-like archive.
 */
public class ArchiveRenderData implements RenderData {
    private final static Random random = new Random();

    /**
     * Keys are section names and each getter casts by name, so a key must always map to the
     * section class that createSection makes for it.
     */
    private HashMap sections = new HashMap();
    private Properties props = new Properties();
    /**
     * writeSections writes only the sections, so neither this title nor props ends up in the
     * archive.
     */
    private String reportTitle = null;

    ArchiveRenderData() {
        // Each instance gets its own random long under the key "random", drawn from the one Random
        // shared by all instances.
        props.put( "random", new Long( random.nextLong() ).toString() );
    }

    ArchiveRenderData( final RenderData src ) throws IOException, ViewerException {
        this();
        String version = null;
        int fontCount = -1;
        boolean promptsRequired = false;
        ViewerException error = null;

        // Pages go in first because the token scan below reads their data, and the other sections
        // are only fetched from src after that scan raised no error.
        PagesSection pages = new PagesSection( src );
        sections.put( pages.getName(), pages );

        // A later page overwrites what an earlier one set: if page 1 has width 40, page 2 has none
        // (-1) and page 3 has 25, fontCount ends as 25.
        for (int page = 1; page <= pages.getPageCount(); page++) {
            PageTokenReader ptr = new PageTokenReader( pages.getPageData( page ) );
            ptr.readTokens();

            if (ptr.getCCVersion() != null)
                version = ptr.getCCVersion();
            if (ptr.getError() != null)
                error = ptr.getError();
            if (ptr.needsPrompts())
                promptsRequired = true;
            if (ptr.getMaxWidth() != -1)
                fontCount = ptr.getMaxWidth();
        }

        // An error token wins over a prompt; if several pages carry one, the last one found is
        // thrown.
        if (error != null)
            throw error;
        if (promptsRequired) {
            throw new ViewerException( Messages.getMsg( "ArchiveRenderData.needPrompts" ) );
        }

        InfoSection info = new InfoSection( version, ArchiveFactory.getArchiveVersion() );
        sections.put( info.getName(), info );

        GroupTreeSection groupTree = new GroupTreeSection( src );
        sections.put( groupTree.getName(), groupTree );

        // A fontCount of -1, meaning no page gave a width, makes FontsSection load no fonts.
        FontsSection fonts = new FontsSection( src, fontCount );
        sections.put( fonts.getName(), fonts );
    }

    /**
     * @see RenderData#getFontData(int)
     */
    public byte[] getFontData( int fontID ) {
        ArchiveSection section = (ArchiveSection)sections.get( "fonts" );
        if (section == null)
            return null;

        // Font IDs are 1-based and FontsSection indexes with fontID - 1; with 3 fonts, ID 3 reads
        // index 2 while ID 0 or 4 returns null here.
        if (fontID < 1 || fontID > ((FontsSection)section).getFontCount())
            return null;

        return ((FontsSection)section).getFontData( fontID );
    }

    /**
     * @see RenderData#getGroupTree()
     */
    public byte[] getGroupTree() throws ViewerException {
        ArchiveSection section = (ArchiveSection)sections.get( "grouptree" );
        if (section == null)
            return null;

        return ((GroupTreeSection)section).getGroupTree();
    }

    /**
     * @see RenderData#getPageCount()
     */
    public int getPageCount() throws ViewerException {
        ArchiveSection section = (ArchiveSection)sections.get( "pages" );
        if (section == null)
            return 0;

        return ((PagesSection)section).getPageCount();
    }

    /**
     * @see RenderData#isPageLimitExceeded()
     */
    public boolean isPageLimitExceeded() {
        return false;
    }

    /**
     * @see RenderData#getPageData(int)
     */
    public byte[] getPageData( int pageNo ) throws ViewerException {
        ArchiveSection section = (ArchiveSection)sections.get( "pages" );
        if (section == null)
            return null;

        // Same 1-based guard as for fonts, so out-of-range page numbers return null instead of an
        // index error.
        if (pageNo < 1 || pageNo > ((PagesSection)section).getPageCount())
            return null;

        return ((PagesSection)section).getPageData( pageNo );
    }

    /**
     * @see RenderData#getCopy()
     */
    public RenderData getCopy() {
        return null;
    }

    /**
     * @see RenderData#getExportChunkCount(Properties)
     */
    public int getExportChunkCount( Properties options ) {
        return 0;
    }

    /**
     * @see RenderData#getNextExportChunk()
     */
    public byte[] getNextExportChunk() {
        return null;
    }

    /**
     * @see RenderData#getProperties()
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * @see RenderData#getReportLocation()
     */
    public String getReportLocation() {
        return "";
    }

    /**
     * @see RenderData#getReportProperty(String)
     */
    public String getReportProperty( String key ) {
        return props.getProperty( key );
    }

    /**
     * @see RenderData#getReportTitle()
     */
    public String getReportTitle() {
        return reportTitle;
    }

    /**
     * @see RenderData#isPromptOnRefresh()
     */
    public boolean isPromptOnRefresh() {
        return false;
    }

    /**
     * @see RenderData#refreshPageData(int)
     */
    public byte[] refreshPageData( int pageNo ) throws ViewerException {
        return null;
    }

    /**
     * @see RenderData#search(String,int,int)
     */
    public byte[] search( final String phrase, final int startPage, final int flags ) {
        // Each search builds a new SearchHandler over this instance.
        return new SearchHandler( this ).search( phrase, startPage, flags );
    }

    /**
     * @see RenderData#setPromptOnRefresh(boolean)
     */
    public void setPromptOnRefresh( boolean on ) {
    }

    /**
     * @see RenderData#setReportLocation(String)
     */
    public void setReportLocation( String dir ) {
    }

    /**
     * @see RenderData#setReportProperty(String,String)
     */
    public void setReportProperty( String key, String value ) {
        // Properties cannot hold a null value, so a null value removes the key.
        if (value == null)
            props.remove( key );
        else
            props.put( key, value );
    }

    /**
     * @see RenderData#setReportTitle(String)
     */
    public void setReportTitle( String title ) {
        reportTitle = title;
    }

    /**
     * @see RenderData#stop()
     */
    public void stop() {
    }

    /**
     * Zip entries whose names createSection knows become sections, and entries with other names
     * are skipped.
     */
    static RenderData readData( final InputStream in ) throws IOException {
        ArchiveRenderData dst = new ArchiveRenderData();

        ZipInputStream zipIn = new ZipInputStream( in );

        ZipEntry entry = null;
        ArchiveSection section;
        while ( (entry = zipIn.getNextEntry()) != null) {
            section = ArchiveSection.createSection( entry.getName() );
            if (section != null) {
                section.read( new DataInputStream( zipIn ) );
                dst.sections.put( section.getName(), section );
            } else if (entry.getName().equals( "data.jra" )) // archive embedded in a viewer jar
                return ArchiveRenderData.readData( zipIn );
        }

        // An archive without a pages entry is rejected, even if other sections were read.
        if (dst.sections.get( "pages" ) == null)
            throw new ViewerException( Messages.getMsg( "ArchiveRenderData.noData" ) );

        return dst;
    }

    static void writeSections( final OutputStream out, final ArchiveRenderData src ) throws IOException {
        InfoSection info = (InfoSection)src.sections.get( "info" );

        StringBuffer comment = new StringBuffer();
        comment.append( "CCVersion=" );
        // Every entry gets the same comment, e.g. "CCVersion=X;ArchiveVersion=1.0".
        comment.append( info.getCcVersion() );
        comment.append( ';' );
        comment.append( "ArchiveVersion=" );
        comment.append( info.getArchiveVersion() );

        ZipOutputStream zipOut = new ZipOutputStream( out );
        zipOut.setMethod( ZipOutputStream.DEFLATED );
        zipOut.setLevel( Deflater.BEST_COMPRESSION );
        // HashMap order decides the entry order, so it is not fixed; readData keys by name and
        // does not depend on it.
        String[] keys = (String[])src.sections.keySet().toArray( new String[src.sections.size()] );
        for (int i = 0; i < keys.length; i++) {
            ArchiveSection section = (ArchiveSection)src.sections.get( keys[i] );
            ZipEntry entry = new ZipEntry( section.getName() );
            entry.setComment( comment.toString() );
            zipOut.putNextEntry( entry );
            // The DataOutputStream is not closed, so zipOut stays open for the next entry.
            section.write( new DataOutputStream( zipOut ) );
            zipOut.closeEntry();
        }
        // finish rather than close leaves the caller's stream open, as ArchiveFactory's contract
        // asks.
        zipOut.finish();
    }

    /**
     * @see RenderData#resetServerCacheTimeout()
     */
    public void resetServerCacheTimeout() {
        // An archive has no server cache, so this call always throws.
        throw new ViewerException( "resetting does not work for ArchiveRenderData. You should not see this error." );
    }
}
