// Stand-in for the host platform: a file that a plug-in adds to a named file combiner.
package com.inet.file;

/**
 * Describes a file of a combiner: its name, its priority among files of the same name and its content.
 */
public class CombinedFileDescription {

    private final String combinerName;

    private final int priority;

    private final String fileName;

    private final FileCombiner.CombinedFile combinedFile;

    /**
     * @param combinerName the name of the combiner
     * @param fileName the name under which the combiner serves the file
     * @param combinedFile the content
     */
    public CombinedFileDescription( String combinerName, String fileName, FileCombiner.CombinedFile combinedFile ) {
        this( combinerName, 0, fileName, combinedFile );
    }

    /**
     * @param combinerName the name of the combiner
     * @param priority lower values come first when files of the same name are combined
     * @param fileName the name under which the combiner serves the file
     * @param combinedFile the content
     */
    public CombinedFileDescription( String combinerName, int priority, String fileName, FileCombiner.CombinedFile combinedFile ) {
        this.combinerName = combinerName;
        this.priority = priority;
        this.fileName = fileName;
        this.combinedFile = combinedFile;
    }

    /**
     * @return the name of the combiner
     */
    public String getCombinerName() {
        return combinerName;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the content
     */
    public FileCombiner.CombinedFile getCombinedFile() {
        return combinedFile;
    }
}
