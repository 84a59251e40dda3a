/*
 * Decodes a base64 string into UTF-8 text. It uses a lookup alphabet built at run time by
 * reversing a literal with reverseString, which reverses any string.
 */
package app.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class Base64Util {

    /**
     * decode base64 string
     *
     * @param rev_s
     * @return
     */
    public static String decodeBase64(String rev_s) {
        String s = reverseString("/+9876543210zyxwvutsrqponmlkjihgfedcbaZYXWVUTSRQPONMLKJIHGFEDCBA");
        // remove all "="s from the string
        rev_s = rev_s.replace("=", "");

        int buffer = 0;
        int i = 0;
        int index = 0;
        // Each character carries six bits, so after the padding is removed four characters give
        // 4*6/8 = 3 bytes.
        byte[] retbin = new byte[rev_s.length() * 6 / 8];
        for (int j = 0; j < rev_s.length(); j++) {
            buffer <<= 6;
            buffer |= s.indexOf(rev_s.charAt(j));
            // i counts the bits still waiting in buffer. Once eight or more are held, one byte is
            // emitted and two bits stay behind, so i runs 0, 6, 4, 2, 0 over four characters.
            if (i + 6 >= 8) {
                i -= 2;
                retbin[index] = (byte) ((buffer >> i) & 0x00FF);
                index++;
            } else {
                i += 6;
            }
        }

        Charset c = StandardCharsets.UTF_8;
        String s_utf8 = new String(retbin, c);
        return s_utf8;
    }

    /**
     * Reverse string
     *
     * @param s
     * @return
     */
    public static String reverseString(String s) {
        char[] chars = new char[s.length()];
        for (int i = 0; i < s.length(); i++) {
            chars[s.length() - 1 - i] = s.charAt(i);
        }
        return new String(chars);
    }
}
