/*
 * Two string helpers: a 32-character lowercase hex MD5 digest and a character-order reversal.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class StringCodec {
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            // BigInteger drops leading zero digits, and the padding restores them: a digest
            // starting with byte 0x0a would otherwise begin with "a".
            while (md5.length() < 32) {
                //if output is less than 32, preceding with 0
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            Logger.error("nmea", e.getLocalizedMessage());
            // Callers get null when MD5 is unavailable.
            return null;
        }
    }

    public static String reverse(String str) {
        StringBuilder sb = new StringBuilder(str);
        String str2 = new String(sb.reverse());
        return str2;
    }
}
