package com.inet.report.encode;

import java.awt.Image;

/**
 * Base of the picture decoders: holds the bytes of one picture and decodes them once.
 */
public abstract class DecoderBase implements ImageDecoder {

    /** the bytes that hold the picture */
    protected byte[] buffer;

    /** the index of the picture's first byte in the buffer */
    protected int offset;

    /** the number of the picture's bytes */
    protected int length;

    private Image image;

    private boolean decoded;

    /**
     * Creates a decoder whose bytes are set later with {@link #setBuffer(byte[], int, int)}.
     */
    protected DecoderBase() {
    }

    /**
     * Creates a decoder for a picture.
     *
     * @param buffer the bytes that hold the picture
     * @param offset the index of the picture's first byte
     * @param length the number of the picture's bytes
     */
    protected DecoderBase( byte[] buffer, int offset, int length ) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Sets the bytes of the picture to decode and drops a picture decoded before.
     *
     * @param buffer the bytes that hold the picture
     * @param offset the index of the picture's first byte
     * @param length the number of the picture's bytes
     */
    public void setBuffer( byte[] buffer, int offset, int length ) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        image = null;
        decoded = false;
    }

    /**
     * Decodes the picture on the first call and returns the same result afterwards.
     * {@inheritDoc}
     */
    @Override
    public Image getImage( int w, int h ) {
        if( !decoded ) {
            image = decodeImage( w, h );
            decoded = true;
        }
        return image;
    }

    /**
     * Decodes the bytes of the picture.
     *
     * @param w the width of the area the picture is drawn in, in pixels
     * @param h the height of the area the picture is drawn in, in pixels
     * @return the image, or null if the bytes hold no valid picture
     */
    abstract Image decodeImage( int w, int h );
}
