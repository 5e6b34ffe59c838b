package com.inet.viewer.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * used to deal with pumping data between streams
 */
public class StreamCopier {
    private InputStream in = null;
    private OutputStream out = null;
    
    /**
     * constructor
     * 
     * @param in InputStream
     * @param out OutputStream
     */
    public StreamCopier(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        
        if ( this.in == null || this.out == null )
            throw new IllegalArgumentException("The passed InputStream/OutputStream was null");
    }

    /**
     * pump data from one steam to the other until the input stream runs out of
     * data
     * 
     * @throws IOException
     */
    public void copyAll() throws IOException {
        copyBytes(-1L);
    }

    /**
     * pump data from the input stream to the output
     * 
     * @param dataSize the number of bytes the client expects to be able to pump
     *            -1 means pump all data
     * @throws IOException
     */
    public void copyBytes( long dataSize ) throws IOException {
        // A size of -1 becomes Long.MAX_VALUE, so the loop ends only at end of stream or when the
        // retries run out.
        long bytesRemaining = (dataSize == -1) ? Long.MAX_VALUE : dataSize; 
        int retry = 10;
        byte[] buffer = new byte[3072];
        
        do {
            // The buffer shrinks for the last read, so no bytes beyond the requested count are
            // consumed from the stream. For example, with 5000 remaining: one read of 3072, then a
            // buffer of 1928.
            if ( bytesRemaining < 3072 ) {
                buffer = new byte[(int)bytesRemaining];
            }
            
            int bytesRead = this.in.read(buffer);
            
            switch ( bytesRead ) {
                case -1: // EOF
                    // End of stream returns quietly, so fewer bytes than requested may have been
                    // copied.
                    return;

                // Up to 10 zero-byte reads are tolerated, with a 10 ms pause each. The count
                // covers the whole call and is not reset after a successful read.
                case 0:
                    // no data, return if we've run out of retries
                    if ( retry == 0 )
                        return;
                    
                    try {
                        Thread.sleep(10L);
                    }
                    catch ( InterruptedException e ) {
                        // keep the interrupt for the caller
                        Thread.currentThread().interrupt();
                    }
                    --retry;
                    break;

                default:
                    this.out.write(buffer, 0, bytesRead);
                    bytesRemaining -= bytesRead;
                    break;
            }
        }
        while ( bytesRemaining != 0 );
    }
}
