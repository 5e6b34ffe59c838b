package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Adler32;

/**
 * the fonts from the a report
 */
public final class FontsSection extends ArchiveSection {

    /**
     * Font ID n is stored at index n-1. The list is filled either by the loading constructor or by
     * read.
     */
    private ArrayList fonts;

    /**
     * default constructor
     */
    public FontsSection() {
        super("fonts");
    }

    /**
     * constructor used for getting the fonts from the report
     * 
     * @param rd
     * @param countHint can be used to prevent loading of too many fonts
     */
    public FontsSection(RenderData rd, int countHint) {
        super("fonts");
        fonts = new ArrayList();
        loadFonts(rd, countHint);
    }

    /**
     * @param rd
     * @param countHint can be used to prevent loading of too many fonts
     */
    private void loadFonts(RenderData rd, int countHint) {

        // now lets get them fonts
        int i = 1;
        long lastChecksum = -1;

        // A hint of -1 means no group-list width was found, so no font is requested.
        if (countHint == -1) {
            // No fonts
            return;
        }

        // IDs 1 to countHint are requested, and loading stops at the first null.
        while (i <= countHint) {
            byte[] fontData = rd.getFontData(i++);
            if (fontData == null)
                break;

            // stop when the font data has the same adler32 checksum as the previous one
            Adler32 check = new Adler32();
            check.update(fontData);
            long newChecksum = check.getValue();
            if (lastChecksum != -1 && lastChecksum == newChecksum) {
                break;
            }

            lastChecksum = newChecksum;

            fonts.add(fontData);
        }
    }

    /**
     * @return the fonts contained by this section
     */
    public int getFontCount() {
        return fonts.size();
    }

    /**
     * @param fontID
     * @return byte[] - the data of the font
     */
    public byte[] getFontData(int fontID) {
        return (byte[])fonts.get(fontID - 1);
    }

    /**
     * @see ArchiveSection#write(DataOutputStream)
     */
    public void write(DataOutputStream out) throws IOException {
        // Layout: an int count, then for each font an int length followed by its bytes. read
        // expects the same layout.
        out.writeInt(fonts.size());
        for (int i = 0; i < fonts.size(); i++) {
            byte[] fontData = (byte[])fonts.get(i);
            out.writeInt(fontData.length);
            out.write(fontData);
        }
        out.flush();
    }

    /**
     * @see ArchiveSection#read(DataInputStream)
     */
    public void read(DataInputStream in) throws IOException {
        fonts = new ArrayList();
        int qty = in.readInt();
        for (int i = 0; i < qty; i++) {
            int len = in.readInt();
            if (len < 0)
                throw new IOException("Invalid font data length: " + len);
            // The initial capacity is capped, so a large declared length does not allocate up
            // front. copyBytes stops at end of stream, so a font shorter than len is truncated.
            ByteArrayOutputStream bao = new ByteArrayOutputStream(Math.min(len, 3072));
            new StreamCopier(in, bao).copyBytes(len);
            byte[] buf = bao.toByteArray();
            if (buf.length < len)
                throw new EOFException("Font data truncated: " + buf.length + " of " + len + " bytes");
            fonts.add(buf);
        }
    }
}
