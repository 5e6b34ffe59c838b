/*
 * Decodes a simple uncompressed format: a three-byte signature, one bits-per-pixel byte,
 * big-endian width and height ints, then four bytes per pixel. setBuffer must run first, because
 * it puts the shared cursor idx at the data start, and every read helper advances it. Only 32 bits
 * per pixel is decoded into an ARGB image; other depths and bad sizes give null.
 */
package com.inet.report.encode;

import com.inet.report.BaseUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;

public final class RawDecoder extends DecoderBase {

    static final byte[] SIGNATURE = "raw".getBytes(); // NOSONAR
    private int width;
    private int height;
    private int idx;
    private byte bitsPerPixel;

    @Override
    public void setBuffer( final byte[] buffer, final int offset, final int len ) {
        super.setBuffer( buffer, offset, len );
        this.idx = offset;
    }

    @Override
    Image decodeImage( final int w, final int h ) {
        final byte[] sign = new byte[] {
                buffer[nextIndex()], buffer[nextIndex()], buffer[nextIndex()]
        };
        // A wrong signature is only logged; decoding goes on.
        if( sign[0] != SIGNATURE[0] || sign[1] != SIGNATURE[1] || sign[2] != SIGNATURE[2] ) {
            BaseUtils.info( "wrong image type: " + (char)sign[0] + (char)sign[1] + (char)sign[2] );
        }
        bitsPerPixel = buffer[nextIndex()];
        final int[] pixels;
        width = readInt();
        height = readInt();
        // The product is taken as long so a huge width times height cannot overflow; a 10 by 5
        // image needs 200 bytes left after the header.
        if( width <= 0 || height <= 0 || (long)width * height * 4 > (long)buffer.length - idx ) {
            BaseUtils.info( "Invalid raw image size: " + width + "x" + height );
            return null;
        }
        // The requested w and h are not used; the image keeps its stored size.
        pixels = new int[width * height];
        switch( bitsPerPixel ) {
        case 32 :
            for( int i = 0; i < pixels.length; i++ ) {
                pixels[i] = readPixel();
            }
            BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
            image.setRGB( 0, 0, width, height, pixels, 0, width );
            return image;
        default :
            BaseUtils.info( "Invalid raw bpp: " + bitsPerPixel );
            return null;
        }
    }

    private int nextIndex() {
        return idx++;
    }

    private int readInt() {
        // Big-endian, unlike the OLE reader: the first byte is the high byte.
        return ( ( buffer[nextIndex()] & 0xFF ) << 24 ) + ( ( buffer[nextIndex()] & 0xFF ) << 16 )
                + ( ( buffer[nextIndex()] & 0xFF ) << 8 ) + ( buffer[nextIndex()] & 0xFF );
    }

    private int readPixel() {
        final int alpha = buffer[nextIndex()] & 0xFF;
        final int blue = buffer[nextIndex()] & 0xFF;
        final int green = buffer[nextIndex()] & 0xFF;
        final int red = buffer[nextIndex()] & 0xFF;
        // bytes are stored as A, B, G, R
        return( alpha << 24 ) + ( red << 16 ) + ( green << 8 ) + ( blue );
    }
}
