package com.inet.report.encode;

import com.inet.report.BaseUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Decodes the picture formats that the JDK's ImageIO reads: PNG, JPEG, GIF, BMP and TIFF.
 */
final class ImageIODecoder extends DecoderBase {

    /** the leading bytes of PNG, JPEG, GIF, BMP and TIFF (Intel and Motorola byte order) */
    static final byte[][] SIGNATURES = { { (byte)0x89, 'P', 'N', 'G' }, { (byte)0xFF, (byte)0xD8 }, { 'G', 'I', 'F', '8' },
                    { 'B', 'M' }, { 'I', 'I', 42, 0 }, { 'M', 'M', 0, 42 } };

    @Override
    Image decodeImage( final int w, final int h ) {
        try {
            BufferedImage image = ImageIO.read( new ByteArrayInputStream( buffer, offset, length ) );
            if( image == null ) {
                BaseUtils.info( "ImageIO can not read the picture" );
            }
            return image;
        } catch( IOException e ) {
            BaseUtils.error( e );
            return null;
        }
    }
}
