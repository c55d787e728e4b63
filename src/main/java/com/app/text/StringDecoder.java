/*
 * Decodes bytes in a named charset; null bytes give null, and an unsupported charset becomes an
 * IllegalStateException.
 */
package com.app.text;

import java.io.UnsupportedEncodingException;

public final class StringDecoder {
    public static String decode(byte[] bytes, String enc) {
        try {
            return bytes == null ? null : new String(bytes, enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(enc + ": " + e);
        }
    }
}
