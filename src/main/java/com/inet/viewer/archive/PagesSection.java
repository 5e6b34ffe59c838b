package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * the pages from a report
 */
public final class PagesSection extends ArchiveSection {

    /**
     * Page n is stored at index n-1.
     */
    private ArrayList pages;

    /**
     * default constructor
     */
    public PagesSection() {
        super("pages");
    }

    /**
     * constructor used for getting the pages from the report
     * 
     * @param rd
     */
    public PagesSection(RenderData rd) {
        super("pages");
        pages = new ArrayList();
        
        // Every page is fetched from rd up front, and each element is whatever rd returns for that
        // page.
        int count = rd.getPageCount();
        for (int i = 1; i <= count; i++)
            pages.add(rd.getPageData(i));
    }

    /**
     * @return the pages contained by this section
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * @param pageNo
     * @return byte[] - the data of the page
     */
    public byte[] getPageData(int pageNo) {
        return (byte[])pages.get(pageNo - 1);
    }

    /**
     * @see ArchiveSection#write(DataOutputStream)
     */
    public void write(DataOutputStream out) throws IOException {
        // Layout: an int count, then for each page an int length followed by its bytes. read
        // expects the same layout.
        out.writeInt(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            byte[] pageData = (byte[])pages.get(i);
            out.writeInt(pageData.length);
            out.write(pageData);
        }
        out.flush();
    }

    /**
     * @see ArchiveSection#read(DataInputStream)
     */
    public void read(DataInputStream in) throws IOException {
        pages = new ArrayList();
        pages.clear();
        int qty = in.readInt();
        for (int i = 0; i < qty; i++) {
            int len = in.readInt();
            if (len < 0)
                throw new IOException("Invalid page data length: " + len);
            // The initial capacity is capped, so a large declared length does not allocate up
            // front. copyBytes stops at end of stream, so a page shorter than len is truncated.
            ByteArrayOutputStream bao = new ByteArrayOutputStream(Math.min(len, 3072));
            new StreamCopier(in, bao).copyBytes(len);
            byte[] buf = bao.toByteArray();
            if (buf.length < len)
                throw new EOFException("Page data truncated: " + buf.length + " of " + len + " bytes");
            pages.add(buf);
        }
    }
}
