package com.inet.viewer.archive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * the info about the report, version etc.
 */
public final class InfoSection extends ArchiveSection {

    /**
     * These are the three ASCII bytes written at the start of the info entry.
     */
    private static final byte[] magic = "JRA".getBytes();

    private String ccVersion;
    private String archiveVersion;

    /**
     * default constructor
     */
    public InfoSection() {
        super("info");
    }

    /**
     * constructor used to create a info section
     * 
     * @param ccVersion
     * @param archiveVersion
     */
    public InfoSection(String ccVersion, String archiveVersion) {
        super("info");
        this.ccVersion = ccVersion;
        this.archiveVersion = archiveVersion;
    }

    /**
     * @return version string read from the report pages
     */
    public String getCcVersion() {
        return ccVersion;
    }

    /**
     * @return version string indicating the version of the archive format.
     */
    public String getArchiveVersion() {
        return archiveVersion;
    }

    /**
     * @see ArchiveSection#write(DataOutputStream)
     */
    public void write(DataOutputStream out) throws IOException {
        // Layout: an int magic length, the magic bytes, then both versions in modified UTF-8.
        out.writeInt(magic.length);
        out.write(magic);
        // Both versions must be non-null, since writeUTF rejects null.
        out.writeUTF(ccVersion);
        out.writeUTF(archiveVersion);
        out.flush();
    }

    /**
     * @see ArchiveSection#read(DataInputStream)
     */
    public void read(DataInputStream in) throws IOException {
        int len = in.readInt();
        // The length is checked before the buffer is allocated, so a corrupt length cannot force a
        // large allocation.
        if (len != magic.length)
            throw new IOException("Invalid magic ID");
        byte[] buffer = new byte[len];
        in.readFully(buffer);
        if (buffer[0] != magic[0] || buffer[1] != magic[1] || buffer[2] != magic[2])
            throw new IOException("Invalid magic ID");
        ccVersion = in.readUTF();
        archiveVersion = in.readUTF();
    }

}
