/*
 * Decodes Base64 text with Android's DEFAULT flags and reads the resulting bytes as UTF-8.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class Base64Utils {
    public static String decodeBase64(String s) {
        byte[] valueDecoded = Base64.decode(s, Base64.DEFAULT);
        String sDecoded = new String(valueDecoded, StandardCharsets.UTF_8);
        return sDecoded;
    }
}
