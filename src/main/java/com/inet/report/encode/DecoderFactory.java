package com.inet.report.encode;

import com.inet.plugin.ServerPluginManager;
import com.inet.report.i18n.Msg;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Finds the decoder for the bytes of a picture: each registration pairs the leading bytes of a format with the
 * decoder type that reads it.
 */
public final class DecoderFactory {

    private static final byte[] OLE_SIGNATURE = { 0x15, 0x1C };

    private final byte[] signature;

    private final Supplier<DecoderBase> creator;

    private DecoderFactory( byte[] signature, Supplier<DecoderBase> creator ) {
        this.signature = signature;
        this.creator = creator;
    }

    /**
     * Registers the built-in decoders in this order: raw, OLE and the formats that the JDK's ImageIO reads.
     *
     * @param manager the plug-in manager to register with
     */
    public static void registerDefaultDecoders( ServerPluginManager manager ) {
        manager.register( DecoderFactory.class, new DecoderFactory( RawDecoder.SIGNATURE, RawDecoder::new ) );
        manager.register( DecoderFactory.class, new DecoderFactory( OLE_SIGNATURE, OLEDecoder::new ) );
        for( byte[] imageIOSignature : ImageIODecoder.SIGNATURES ) {
            manager.register( DecoderFactory.class, new DecoderFactory( imageIOSignature, ImageIODecoder::new ) );
        }
    }

    /**
     * Returns a new decoder for a picture, of the first registered type whose signature the bytes start with.
     *
     * @param buffer the bytes that hold the picture
     * @param offset the index of the picture's first byte
     * @param length the number of the picture's bytes
     * @return the decoder with its buffer set, or an {@link ErrDecoder} if no registered decoder knows the bytes
     */
    public static ImageDecoder getDecoder( byte[] buffer, int offset, int length ) {
        for( DecoderFactory factory : ServerPluginManager.getInstance().get( DecoderFactory.class ) ) {
            int end = offset + factory.signature.length;
            if( offset >= 0 && length >= factory.signature.length && end <= buffer.length
                            && Arrays.equals( buffer, offset, end, factory.signature, 0, factory.signature.length ) ) {
                DecoderBase decoder = factory.creator.get();
                decoder.setBuffer( buffer, offset, length );
                return decoder;
            }
        }
        return new ErrDecoder( Msg.getMsg( "UnknownPictureFormat" ) );
    }
}
