package com.inet.viewer.archive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An abstract class that is used to read and write data from the archive.
 * Each section has a name so that the archive can work out what class needs to be created
 * when loading the archive.
 */
public abstract class ArchiveSection {
    private final String name;

    /**
     * constructor
     */
    private ArchiveSection() {
        this.name = null;
    }

    /**
     * constructor
     * 
     * @param name
     */
    protected ArchiveSection( String name ) {
        this.name = name;
    }

    /**
     * @return the name of the section
     */
    public String getName() {
        return name;
    }

    /**
     * writes the data contained by this section out to the passed output stream
     * 
     * @param out
     * @throws IOException
     */
    public abstract void write( DataOutputStream out ) throws IOException;

    /**
     * reads the data from the input stream into an internal buffer, or variable.
     * 
     * @param in
     * @throws IOException
     */
    public abstract void read( DataInputStream in ) throws IOException;

    /**
     * factory method for creating the appropriate section for the entry name
     * 
     * @param entryName
     * @return an object that can write entry, or null for an unknown entry name
     */
    public static ArchiveSection createSection( String entryName ) {
        ArchiveSection section = null;

        // Entry names here must equal the names the sections pass to super, because sections are
        // stored and looked up under getName(). Any other name yields null, and readData skips
        // that entry.
        if ("info".equals( entryName )) {
            section = new InfoSection();
        } else if ("grouptree".equals( entryName )) {
            section = new GroupTreeSection();
        } else if ("pages".equals( entryName )) {
            section = new PagesSection();
        } else if ("fonts".equals( entryName )) {
            section = new FontsSection();
        }

        return section;
    }
}
