package com.inet.viewer.archive;

import com.inet.viewer.RenderData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * the group tree of a report
 */
public final class GroupTreeSection extends ArchiveSection {
    private byte[] groupTree;

    /**
     * default constructor
     */
    public GroupTreeSection() {
        super("grouptree");
    }

    /**
     * constructor used for getting the grouptree from the report
     * 
     * @param rd
     */
    public GroupTreeSection(RenderData rd) {
        super("grouptree");
        this.groupTree = rd.getGroupTree();
    }

    /**
     * @return the grouptree
     */
    public byte[] getGroupTree() {
        return groupTree;
    }

    /**
     * @see ArchiveSection#write(DataOutputStream)
     */
    public void write(DataOutputStream out) throws IOException {
        // No length prefix is written. The tree fills the whole zip entry.
        out.write(groupTree);
    }

    /**
     * @see ArchiveSection#read(DataInputStream)
     */
    public void read(DataInputStream in) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        StreamCopier sc = new StreamCopier(in, bao);
        // Copying runs to the end of the entry, which is the end of the tree.
        sc.copyAll();
        groupTree = bao.toByteArray();
    }
}
