/*
 * Pulls an embedded picture out of an OLE object wrapper by walking its header with one shared
 * cursor, idx, then hands the inner data block to the decoder that DecoderFactory picks for it.
 * readShort, readInt and readString each read at idx and move it past what they read, so the order
 * of calls in decodeImage must follow the byte layout. If no real decoder is found, an error image
 * carrying the type, class and program id names is returned instead.
 */
package com.inet.report.encode;

import com.inet.report.BaseUtils;
import com.inet.report.i18n.Msg;

import java.awt.Image;

public class OLEDecoder extends DecoderBase {

    /**
     * Read cursor into buffer; decodeImage resets it to offset on each call.
     */
    private int idx;

    public OLEDecoder() {
    }

    public OLEDecoder( byte[] buffer, final int offset, final int length) {
        super(buffer, offset, length);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Image decodeImage(final int w, final int h) {
        idx = offset;
        idx += 2; // OLESIG
        final int headerLength = readShort();
        // The header length is counted from just after its own length field, so this is where the
        // program id block starts.
        final int oleED = idx + headerLength; // == next index
        idx += 4; // unknown
        final int typeLength = readShort();
        final int classLength = readShort();
        idx += 8; // unknown

        final String oleType = readString(typeLength);
        final String oleClass = readString(classLength);
        if (BaseUtils.isDebug()) {
            BaseUtils.debug("oleType:" + oleType);
            BaseUtils.debug("oleClass:" + oleClass);
        }

        // read idx info
        idx = oleED;
        idx += 4; // unknown
        final int progIdLength = readShort(); // name Block len
        idx += 2; // unknown
        final String oleProgId = readString(progIdLength);
        if (BaseUtils.isDebug()) {
            BaseUtils.debug("oleProgId:" + oleProgId);
        }

        // real OLE format begins
        idx += 8; // unknown
        int blocksize = readInt();
        if (BaseUtils.isDebug()) {
            BaseUtils.debug("OLE format: length=" + length + " ,idx=" + idx + " ,blocksize=" + blocksize);
        }
        // The embedded block must fit inside the data, or decoding stops with an exception.
        if (blocksize + idx > length) {
            throw new RuntimeException("Error in OLE format: length=" + length + " ,idx=" + idx + " ,blocksize=" + blocksize);
        }

        // handle special case
        if ("Objekt-Manager-Shellobjekt".equals(oleType)) {
            // This type puts three zero-terminated strings and further bytes before the image
            // data, so the start is moved past them.
            int pos = idx;
            pos = findTerminator(pos);
            pos = findTerminator(pos + 1);
            pos = findTerminator(pos + 1);
            pos = findTerminator(pos + 9);
            pos += 5;
            // The start moves forward and the size shrinks by the same amount, so the block still
            // ends where it did: with idx 100 and pos 140, blocksize drops by 40.
            blocksize = blocksize + (idx - pos);
            idx = pos;
        }

        final ImageDecoder decoder = DecoderFactory.getDecoder(buffer, idx, blocksize);
        if (decoder != null && !(decoder instanceof ErrDecoder)) {
            return decoder.getImage(w, h);
        }
        final String msg = Msg.getMsg("UnknownOleType", oleType, oleClass, oleProgId);
        BaseUtils.info(msg);
        return new ErrDecoder(msg).getImage(w, h);
    }

    private int readShort() {
        // Little-endian: the first byte is the low byte.
        int value = (buffer[idx] & 0xFF) + (buffer[idx + 1] << 8);
        idx += 2;
        return value;
    }

    private int readInt() {
        int value = (buffer[idx] & 0xFF) + ((buffer[idx + 1] & 0xFF) << 8) + ((buffer[idx + 2] & 0xFF) << 16) + (buffer[idx + 3] << 24);
        idx += 4;
        return value;
    }

    private String readString(final int len) {
        // The stored length includes a trailing terminator, which is left out of the string but
        // still skipped.
        final String s = new String(buffer, idx, len - 1);
        idx += len;
        return s;
    }

    /**
     * Returns the index of the first zero byte at or after start, or -1 if there is none or start
     * is already -1.
     */
    private int findTerminator(int start) {
        if (start < 0) {
            return -1;
        }
        for (int i = start; i < length; i++) {
            if (buffer[i] == 0) {
                return i;
            }
        }
        return -1;
    }

}
