package com.inet.font.truetype;

import com.inet.font.FontStrings;
import com.inet.logging.LogManager;
import com.inet.shared.utils.MemoryStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds true type font data from the tables of a font file.
 */
abstract public class TrueTypeFontWriter extends TrueTypeFont
{

    /**
     * floor(log2(n)) for n from 0 to 36. For example, n = 13 gives 3. More than 36 tables throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] entrySelectorTable   = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5};

    /**
     * The order is significant: getTableOffset and getTableLength take indexes into this array.
     */
    static final String[]         allTableTags      = new String[]{"cmap", "cvt ", "fpgm", //
                                                        "glyf", "head", "hhea", //
                                                        "hmtx", "loca", "maxp", //
                                                        "prep", "name", "post", //
                                                        "OS/2"};

    private static final String[] fontTableTags     = new String[]{"cmap", "cvt ", "fpgm", //
                                                        "glyf", "head", "hhea", //
                                                        "hmtx", "loca", "maxp", //
                                                        "prep"};

    private static final String[] cffTableTags      = new String[]{"CFF ", "cmap"};

    private static final String[] cffType1TableTags = new String[]{"CFF ", "cmap", "head", "hhea", "hmtx", "maxp", "name", "post", "OS/2"};

    /**
     * Index 0 is the most significant bit; -128 is 0x80 as a signed byte.
     */
    private static final byte[]   bitMasks          = new byte[]{-128, 64, 32, 16, 8, 4, 2, 1};

    byte[]                        data;

    int                           dataPos;

    int[]                         charToGlyph;         // mapping from char index to glyph

    private boolean               subsetFlag;

    /**
     * Static, so shared by all writers. Format 4 makes getUsedGlyphBits mark every entry up to the
     * last used one.
     */
    private static int            cmapFormat        = 3;

    private String                name;

    public TrueTypeFontWriter( FontFace owner )
    {
        super( owner );
        initGlyphMap();
    }

    /**
     * Create the data of the font.
     * 
     * @param allTables only the tables needed for the font or more
     * @param isType1 whether the font is written as Type1 font
     * @return a byte array containing all the font
     * @throws IOException
     */
    public abstract byte[] createTableData( boolean allTables, boolean isType1 ) throws IOException,
                    IllegalStateException;

    protected void setSubset( boolean subset )
    {
        this.subsetFlag = subset;
    }

    protected boolean isSubset()
    {
        return subsetFlag;
    }

    /**
     * Initializes the map from character to glyph in the font.
     */
    void initGlyphMap()
    {
        // Sized to the owner's glyph count, with every entry starting as unused.
        charToGlyph = new int[getOwner().getGlyphCount()];
        // 65535 marks an unused entry
        Arrays.fill( charToGlyph, 65535 );
    }

    public char getUnicodeChar( int i )
    {
        char ch = getOwner().getUnicode( i );
        if( ch == '\uffff' )
        {
            return 0;
        }
        return ch;
    }

    /**
     * Get the array containing <code>true</code> for all used glyph
     * 
     * @return the array
     */
    protected boolean[] getUsedGlyphs()
    {
        boolean[] usedGlyphs = new boolean[charToGlyph.length];
        for( int i = 0; i < charToGlyph.length; i++ )
        {
            usedGlyphs[i] = charToGlyph[i] != 65535;
        }
        return usedGlyphs;
    }

    /**
     * Get the tags for the tables that have to exists in at lease a minimal font
     * 
     * @return the tags
     */
    String[] getTableTags()
    {
        // Type1 subset: CFF and cmap only. Type1 full: CFF plus metric and naming tables. TrueType
        // subset: allTableTags without name, post and OS/2.
        if( getOwner().getFileInfo().isType1() )
        {
            if( subsetFlag )
            {
                return cffTableTags;
            }
            return cffType1TableTags;
        }
        if( subsetFlag )
        {
            return fontTableTags;
        }
        return allTableTags;
    }

    /**
     * Get the file offset of a table
     * 
     * @param tableIndex the table index - this is an index in allTableTags
     * @return the offset
     */
    public int getTableOffset( int tableIndex ) throws IOException
    {
        FontFace owner = getOwner();
        int offset = owner.getFileInfo().getTableOffsets()[ owner.fontNumber][tableIndex];
        // An offset of -1 marks a table that is absent from the file.
        if( offset == -1 )
        {
            throw new IOException( "Table not found " + owner.fontNumber + " : " + tableIndex );
        }
        return offset;
    }

    /**
     * Get the length of one table
     * 
     * @param tableIndex the table index - this is an index in allTableTags
     * @return the table length
     */
    public int getTableLength( int tableIndex ) throws IOException
    {
        FontFace owner = getOwner();
        int fontIndex = owner.getFontIndex();
        int offset = owner.getFileInfo().getTableOffsets()[ fontIndex][tableIndex];
        if( offset == -1 )
        {
            throw new IOException( "Table not found " + owner.fontNumber + " : " + tableIndex );
        }
        return owner.getFileInfo().getTableLengths()[fontIndex][tableIndex];
    }

    @Override
    protected void mapGlyph( int glyphIndex, int unicode )
    {
        // The array index is the unicode value and the stored value is the glyph.
        charToGlyph[unicode] = glyphIndex;
    }

    /**
     * Big-endian; returns the position after the last byte written.
     */
    int writeUShort( byte[] dest, int pos, int value )
    {
        dest[pos++] = (byte)( value >> 8 );
        dest[pos++] = (byte)( value );
        return pos;
    }

    int writeUInt( byte[] dest, int pos, int value )
    {
        dest[pos++] = (byte)( value >> 24 );
        dest[pos++] = (byte)( value >> 16 );
        dest[pos++] = (byte)( value >> 8 );
        dest[pos++] = (byte)( value );
        return pos;
    }

    /**
     * The append methods write at dataPos and advance it, with no bounds check beyond the array's
     * own.
     */
    void appendUShort( int value )
    {
        data[dataPos++] = (byte)( value >> 8 );
        data[dataPos++] = (byte)( value );
    }

    void appendUInt( int value )
    {
        data[dataPos++] = (byte)( value >> 24 );
        data[dataPos++] = (byte)( value >> 16 );
        data[dataPos++] = (byte)( value >> 8 );
        data[dataPos++] = (byte)( value );
    }

    void appendTag( String value )
    {
        byte[] array = FontStrings.getBytes( value );
        System.arraycopy( array, 0, data, dataPos, array.length );
        dataPos += array.length;
    }

    int calcChecksum( byte[] source )
    {
        // Sums the big-endian 32-bit words. Each byte lane is summed separately and then shifted,
        // which gives the same result modulo 2^32 because int addition wraps. Trailing bytes past
        // a multiple of 4 are summed as a last word padded with zeros. Example: 00 00 01 02
        // gives 258.
        int n = source.length / 4;
        int sum1 = 0, sum2 = 0, sum3 = 0, sum4 = 0;
        int pos = 0;
        for( int i = 0; i < n; i++ )
        {
            sum4 += source[pos++] & 255;
            sum3 += source[pos++] & 255;
            sum2 += source[pos++] & 255;
            sum1 += source[pos++] & 255;
        }
        int rest = source.length - pos;
        if( rest > 0 )
        {
            sum4 += source[pos] & 255;
        }
        if( rest > 1 )
        {
            sum3 += source[pos + 1] & 255;
        }
        if( rest > 2 )
        {
            sum2 += source[pos + 2] & 255;
        }
        return sum1 + (sum2 << 8) + (sum3 << 16) + (sum4 << 24);
    }

    /**
     * Compress the font data.
     */
    public void compress()
    {
        // Replaces data with the compressed bytes, or leaves it as it was when compression fails.
        data = deflate( data, data.length );
    }

    /**
     * Compress a sequence of bytes.
     *
     * @param data the bytes which should be compressed
     * @param length the maximum size of data
     * @return the compressed data, or the original data if the compression failed
     */
    public static byte[] deflate( byte[] data, int length )
    {
        MemoryStream os = new MemoryStream();
        try
        {
            Deflater deflater = new Deflater();
            DeflaterOutputStream out = new DeflaterOutputStream( os, deflater );
            out.write( data, 0, length );
            out.close();
            deflater.end();
            return os.toByteArray();
        }
        catch( Throwable th )
        {
            LogManager.getApplicationLogger().error( "font compress failed because of exception:" );
            LogManager.getApplicationLogger().error( th );
            // The caller cannot tell this result apart from compressed output by its type.
            return data;
        }
    }

    /**
     * @return the number of used chars
     */
    public int getCharCount()
    {
        int count = 0;
        for( int i = 0; i < charToGlyph.length; i++ )
        {
            if( charToGlyph[i] != 65535 )
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Get the glyph number in the original font for the char.
     * @param chr the char we search the index of
     * @return the glyph number in the original font
     */
    public int getGlyph( char chr )
    {
        return getOwner().getGlyph( chr );
    }

    /**
     * @return the charToGlyph array
     */
    public int[] getGlyphMap()
    {
        return charToGlyph;
    }

    /**
     * Return one bit per entry up to the last used entry. The most significant bit of the first byte represents entry 0.
     * 
     * @return the stream
     */
    public MemoryStream getUsedGlyphBits()
    {
        boolean hasGlyph = false;
        // Finds the last used entry. The bit array has maxGlyph / 8 + 1 bytes, so a last used
        // index of 9 gives 2 bytes.
        int maxGlyph = charToGlyph.length - 1;
        for( int i = maxGlyph; i >= 0; i-- )
        {
            if( charToGlyph[i] != 65535 )
            {
                maxGlyph = i;
                hasGlyph = true;
                break;
            }
        }
        byte[] bytes;
        if( hasGlyph )
        {
            bytes = new byte[(maxGlyph / 8) + 1];
            for( int i = 0; i <= maxGlyph; i++ )
            {
                if( getCmapFormat() == 4 || charToGlyph[i] != 65535 )
                {
                    int pos = i / 8;
                    int bit = i % 8;
                    bytes[pos] |= bitMasks[bit];
                }
            }
        }
        else
        {
            // With no used entry, a single byte marking entry 0 is returned.
            bytes = new byte[1];
            bytes[0] = bitMasks[0];
        }
        MemoryStream bos = new MemoryStream( bytes.length );
        bos.write( bytes );
        return bos;
    }

    /**
     * @return the cmapFormat
     */
    public static int getCmapFormat()
    {
        return cmapFormat;
    }

    protected void writeFontFile( RandomAccessFile file ) throws IOException
    {
            int totalLength = 0; // Total length of all tables

            FontFileInfo fileInfo = getOwner().getFileInfo();
            int fontIndex = getOwner().fontNumber;
            int tableCount = fileInfo.getTableTags()[ fontIndex].length;

                    for( int i = 0; i < tableCount; i++ )
                    {
                        // + binds tighter than &, so each length is rounded up to a multiple of 4:
                        // 13 becomes 16.
                        totalLength += fileInfo.getTableLengths()[fontIndex][i] + 3 & ~3;
                    }

            int n = tableCount;
            // calc the table offsets
            int offset = 12 + (16 * n);
            data = new byte[totalLength + offset];
            dataPos = 0;

            // sfnt version 0x00010000.
            appendUInt( 0x10000 );
            appendUShort( n );
            int entrySelector = entrySelectorTable[n];
            // searchRange is 16 * 2^entrySelector and rangeShift is 16 * n - searchRange. For n =
            // 10: entrySelector 3, searchRange 128, rangeShift 32.
            appendUShort( (1 << entrySelector) * 16 );
            appendUShort( entrySelector );
            appendUShort( (n - (1 << entrySelector)) * 16 );
            for( int i = 0; i < tableCount; i++ )
            {
            	appendTag( fileInfo.getTableTags()[ fontIndex][i]);
            	// The checksum is copied from the file info, not recomputed.
            	appendUInt( fileInfo.getTableChecksums()[ fontIndex][i] );
            
            	int tLength = fileInfo.getTableLengths()[fontIndex][i];
            	appendUInt( offset );
            	appendUInt( tLength );
            	// Each table starts 4-byte aligned. The padding bytes stay zero because the array
            	// is new.
            	offset += tLength + 3 & ~3;
            }
            // After the header, dataPos equals the first table offset. Tables are copied in record
            // order so each lands at the offset written for it.
            for( int i = 0; i < tableCount; i++ )
            {
                int tableOffset = fileInfo.getTableOffsets()[fontIndex][i];
                int tLength = fileInfo.getTableLengths()[fontIndex][i];
                readTableData( file, tableOffset, tLength, data, dataPos );
                dataPos += tLength + 3 & ~3;
            }
    }

    /**
     * @return the data
     */
    protected byte[] getData()
    {
        return data;
    }

    /**
     * @param data the data to set
     */
    protected void setData( byte[] data )
    {
        this.data = data;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param fontName the fontName to set
     */
    public void setName( String fontName )
    {
        this.name = fontName;
    }

    /**
     * Read the data of a table
     * @param file the file
     * @param filePos position in file
     * @param len the length
     * @param data the buffer
     * @param bufPos the position in the buffer
     * @throws IOException
     */
    void readTableData( RandomAccessFile file, int filePos, int len, byte data[], int bufPos ) throws IOException
    {
        file.seek( filePos );
        file.read( data, bufPos, len );
    }
}
