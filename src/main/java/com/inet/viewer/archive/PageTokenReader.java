package com.inet.viewer.archive;

import com.inet.viewer.ViewerException;
import com.inet.viewer.TokenReader;

/**
 * Walks the tokens of one page and keeps only what building an archive needs: the version, an
 * error, whether prompts are required, and the largest group-list width.
 */
class PageTokenReader extends TokenReader {

    // the largest positive width value found in the group list tokens, -1 if none
    private int maxWidth = -1;

    // version string read from the version token
    private String version;

    private ViewerException error;

    private boolean promptsRequired;
    
    private boolean tokensRead;

    PageTokenReader(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the tokens of the page; must be called before any of the getters.
     */
    protected void readTokens() {
        // The flag is set before parsing, so the getters also work when parsing stops early at an
        // error token.
        tokensRead = true;
        super.readTokens();
    }

    /**
     * Collects the values of interest from the current token.
     * 
     * return false - when you do not need to read any more tokens,
     * which is the case after an error token.
     */
    protected boolean load(int tokenID) {
        int count = 0;
           
        switch (tokenID) {
            case 0: // version
                version = readString();
                break;
                
            case 1: // error
                error = readError();
                // Returning false stops the token loop, so tokens after an error are never read.
                return false;

            case 10: // group list
                // Entries repeat until the offset reaches the end of this token.
                while (offset < oldOffset + tokenSize) {
                    // groupSect
                    readInt();

                    // size of this entry
                    int entrySize = readInt();
                    // An entry's declared size counts from the position just after the size field.
                    int next = offset;

                    String groupText = readString();

                    readInt();

                    readInt();

                    int pixelWidth = readInt();

                    int pixelHeight = readInt();

                    // Only entries with both a positive width and a positive height count toward
                    // maxWidth.
                    if (pixelWidth > 0 && pixelHeight > 0) {

                        if (maxWidth < pixelWidth)
                            maxWidth = pixelWidth;
                    }
                    // The next entry starts at the declared size, whatever the fields above
                    // consumed. For example, with next=100 and size 40, it starts at 140.
                    offset = next + entrySize;
                    count++;
                }
                break;

            // check if any prompt data objects are required
            case 80:
                // A non-null prompts result counts as prompts being required.
                promptsRequired = (readPrompts() != null);
                break;
        }

        return true;
    }

    /**
     * @return the version string or null
     */
    String getCCVersion() {
        if (!tokensRead)
            throw new IllegalStateException( "must first call readTokens()" );
        return version;
    }

    /**
     * @return Error or null
     */
    ViewerException getError() {
        if (!tokensRead)
            throw new IllegalStateException( "must first call readTokens()" );
        return error;
    }

    /**
     * @return if any data prompts are required
     */
    boolean needsPrompts() {
        if (!tokensRead)
            throw new IllegalStateException( "must first call readTokens()" );
        return promptsRequired;
    }

    /**
     * @return the largest width value found in the group list, or -1
     */
    int getMaxWidth() {
        if (!tokensRead)
            throw new IllegalStateException( "must first call readTokens()" );
        return maxWidth;
    }
}
