/*
 * Tests DecoderFactory with pictures built byte by byte: raw writes the raw header format, ole
 * wraps a picture in an OLE header, and png encodes pixels with ImageIO. decode runs getDecoder
 * over the whole array and asks for a 40x30 image. The default decoders are registered once before
 * all tests. Each test attaches its handler to the "Reporting" logger and removes it afterwards,
 * so a test's logged list holds only messages from that test.
 */
package com.inet.report.encode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.inet.plugin.ServerPluginManager;
import com.inet.report.i18n.Msg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DecoderFactoryTest {

    private final List<String> logged = new ArrayList<>();

    private final Handler handler = new Handler() {
        @Override
        public void publish( LogRecord rec ) {
            logged.add( rec.getMessage() );
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeAll
    static void register() {
        DecoderFactory.registerDefaultDecoders( ServerPluginManager.getInstance() );
    }

    @BeforeEach
    void listen() {
        Logger.getLogger( "Reporting" ).addHandler( handler );
    }

    @AfterEach
    void stopListening() {
        Logger.getLogger( "Reporting" ).removeHandler( handler );
    }

    /** "raw", bits per pixel, width, height (big-endian), then A B G R per pixel */
    private static byte[] raw( int bits, int width, int height, int... argb ) {
        // The header takes 12 bytes: 3 for "raw", one for the depth and two ints; each pixel adds
        // 4, so raw(32, 2, 1, a, b) is 20 bytes long.
        ByteBuffer out = ByteBuffer.allocate( 12 + 4 * argb.length ).put( "raw".getBytes() ).put( (byte)bits ).putInt( width ).putInt( height );
        for( int p : argb ) {
            // For 0x80112233 this writes 0x80, 0x33, 0x22, 0x11: alpha first, then the low byte up
            // to the high colour byte.
            out.put( (byte)(p >>> 24) ).put( (byte)p ).put( (byte)(p >> 8) ).put( (byte)(p >> 16) );
        }
        return out.array();
    }

    /** the OLE header as OLEDecoder reads it (little-endian), around a picture */
    private static byte[] ole( String type, String cls, String progId, byte[] picture ) {
        // Each length counts its string plus the terminating zero byte written below.
        int l1 = type.length() + 1, l2 = cls.length() + 1, l3 = progId.length() + 1;
        ByteBuffer out = ByteBuffer.allocate( 46 + l1 + l2 + l3 + picture.length ).order( ByteOrder.LITTLE_ENDIAN );
        // The second short is 20 + l1 + l2, the 20 bytes put on this line plus the two strings
        // that follow.
        out.putShort( (short)0x1C15 ).putShort( (short)(20 + l1 + l2) ).putInt( 2 ).putShort( (short)l1 ).putShort( (short)l2 ).putLong( 0 );
        out.put( (type + '\0' + cls + '\0').getBytes() ).putInt( 0x0501 ).putInt( 2 ).putInt( l3 ).put( (progId + '\0').getBytes() );
        return out.putLong( 0 ).putInt( picture.length ).put( picture ).array();
    }

    private static byte[] png( int width, int height, int... argb ) throws Exception {
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        // The scan width equals the image width, so argb is read row by row; png(1, 2, a, b) puts
        // a above b.
        image.setRGB( 0, 0, width, height, argb, 0, width );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( image, "png", out );
        return out.toByteArray();
    }

    private static int[] pixels( Object image ) {
        BufferedImage img = (BufferedImage)image;
        // getRGB always returns default ARGB ints, so results compare the same whatever type the
        // decoder built.
        return img.getRGB( 0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth() );
    }

    private static Object decode( byte[] bytes ) {
        return DecoderFactory.getDecoder( bytes, 0, bytes.length ).getImage( 40, 30 );
    }

    @Test
    void rawPicture() {
        // Both pixels come back unchanged, the partial alpha of 0x80 included.
        assertArrayEquals( new int[] { 0x80112233, 0xFF445566 }, pixels( decode( raw( 32, 2, 1, 0x80112233, 0xFF445566 ) ) ) );
    }

    @Test
    void rawWithWrongSizeOrDepthGivesNoImage() {
        // Width 2 by height 2 needs 4 pixels but gets 2, so the size check fails; the second
        // picture fails on its depth of 24.
        assertNull( decode( raw( 32, 2, 2, 1, 2 ) ) );
        assertNull( decode( raw( 24, 1, 1, 1 ) ) );
        // The two messages are logged in the order the pictures were decoded.
        assertEquals( List.of( "Invalid raw image size: 2x2", "Invalid raw bpp: 24" ), logged );
    }

    @Test
    void oleWrappedPicture() throws Exception {
        assertArrayEquals( new int[] { 0xFF102030 }, pixels( decode( ole( "Paket", "Package", "Package", raw( 32, 1, 1, 0xFF102030 ) ) ) ) );
        // The transparent second pixel must come back as 0, alpha included, after the PNG round
        // trip inside the OLE wrapper.
        assertArrayEquals( new int[] { 0xFF405060, 0x00000000 }, pixels( decode( ole( "Bild", "PBrush", "PBrush", png( 1, 2, 0xFF405060, 0 ) ) ) ) );
    }

    @Test
    void oleWithUnknownInnerFormatGivesErrorImage() {
        // The prog id differs from the "Package" one above, and the message is built from the
        // type, class and prog id in that order.
        String msg = Msg.getMsg( "UnknownOleType", "Paket", "Package", "Package.1" );
        Object image = decode( ole( "Paket", "Package", "Package.1", "no picture".getBytes() ) );
        // The image must match, pixel for pixel, the one an ErrDecoder draws at the same size for
        // the same message.
        assertArrayEquals( pixels( new ErrDecoder( msg ).getImage( 40, 30 ) ), pixels( image ) );
        assertEquals( List.of( msg ), logged );
    }

    @Test
    void pngPicture() throws Exception {
        assertArrayEquals( new int[] { 0xFF0000FF, 0x7F00FF00 }, pixels( decode( png( 2, 1, 0xFF0000FF, 0x7F00FF00 ) ) ) );
    }

    @Test
    void unknownBytesGiveErrDecoder() {
        // Neither byte range starts with a known signature: offset 2 with length 2 covers only
        // "ra", so the "raw" signature is incomplete.
        assertInstanceOf( ErrDecoder.class, DecoderFactory.getDecoder( "GIF7xyz".getBytes(), 0, 7 ) );
        assertInstanceOf( ErrDecoder.class, DecoderFactory.getDecoder( "xxraw".getBytes(), 2, 2 ) );
        // Even unknown bytes give an image, and it has the requested width of 40.
        assertEquals( 40, ((BufferedImage)decode( new byte[] { 1, 2, 3 } )).getWidth() );
    }
}
