/*
 * Turns Base32 text into bytes by pushing each character's 5-bit value into an int buffer and
 * taking out a byte whenever 8 or more bits are waiting. Any character outside the alphabet throws
 * DecodingException.
 */
package com.belrovel.airplaneotp.totp;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Decodes Base32 text with the alphabet of RFC 4648 (A-Z, 2-7); letters may be lower case and
 * trailing '=' padding is ignored.
 */
public class Base32String {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }

    public static byte[] decode(String encoded) throws DecodingException {
        String text = encoded.trim().toUpperCase(Locale.US).replaceAll("=+$", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bitsLeft = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                throw new DecodingException("Illegal character: " + text.charAt(i));
            }
            // Only the low bitsLeft bits are still unread; older bits shifted higher were already
            // written, and the & 0xFF below masks them off.
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                bitsLeft -= 8;
                out.write((buffer >> bitsLeft) & 0xFF);
            }
        }
        // Fewer than 8 leftover bits are dropped: "ABCD" carries 20 bits and yields two bytes with
        // 4 bits unused, and empty text gives an empty array.
        return out.toByteArray();
    }
}
