/*
 * Turns encoded strings back into text. The last seven characters of the input act as a marker:
 * they are run through shiftWithKey, reversed and Base64-decoded, then compared with the same
 * treatment of a fixed seven-character constant. That comparison picks the order in which the rest
 * of the input is shifted and reversed before its final Base64 decode. decodeSecretAsync follows
 * the same steps but hands the text to a DecodedResult instead of returning it.
 */
package app.util;

import app.core.DecodedResult;

/*
 *   Decodes obfuscated input strings
 * */
public abstract class CipherUtils {
    public static String decodeSecret(String strInput, String strExt) {
        // Input shorter than seven characters makes substring throw
        // StringIndexOutOfBoundsException.
        String input = Base64Utils.decodeBase64(StringCodec.reverse(shiftWithKey(strInput.substring(strInput.length() - 7))));
        String password = Base64Utils.decodeBase64(StringCodec.reverse(shiftWithKey("321WLmT")));
        if (input.equals(password)) {
            String raw = Base64Utils.decodeBase64(StringCodec.reverse(shiftWithKey(strInput.substring(0, strInput.length() - 7))));
            return raw;
        } else {
            // On this branch the reversal runs before the shift, the opposite of the branch above.
            return Base64Utils.decodeBase64(shiftWithKey(StringCodec.reverse(strInput.substring(0, strInput.length() - 7))));
        }
    }

    public static void decodeSecretAsync(String strInput, String strExt, final DecodedResult result) {
        String input = Base64Util.decodeBase64(StringCodec.reverse(shiftWithKey(strInput.substring(strInput.length() - 7))));
        String password = Base64Util.decodeBase64(StringCodec.reverse(shiftWithKey("321WLmT")));
        if (input.equals(password)) {
            String raw = Base64Util.decodeBase64(StringCodec.reverse(shiftWithKey(strInput.substring(0, strInput.length() - 7))));
            result.setText(raw);
        } else {
            result.setText(Base64Util.decodeBase64(shiftWithKey(StringCodec.reverse(strInput.substring(0, strInput.length() - 7)))));
        }
    }

    /*
     *   3 key shifters in ceasar cipher
     * */
    public static String shiftWithKey(String strInput) {
        // The first three characters form the key and the rest is the text, so under four
        // characters there is nothing to shift and "" is returned.
        if ((strInput == null) || (strInput.length() < 4)) {
            return "";
        }
        int[] key = new int[3];
        for (int i = 0; i < 3; i++) {
            char c = strInput.charAt(i);
            // Each key value is the character's distance from '0', so '5' gives 5.
            key[i] = (int) (c) - (int) ('0');
        }

        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int i = 3; i < strInput.length(); i++) {
            char c = strInput.charAt(i);
            boolean is_upper = (c >= 'A' && c <= 'Z');
            boolean is_lower = (c >= 'a' && c <= 'z');
            boolean is_digit = (c >= '0' && c <= '9');

            // Letters move back by the key within their own case, wrapping once. With key 2, 'a'
            // becomes 'y' because 0 - 2 = -2 and -2 + 26 = 24.
            if (is_upper || is_lower) {
                int ix = c - (is_upper ? 'A' : 'a');
                ix -= key[pos];
                if (ix < 0) {
                    ix += 26;
                }
                c = (char) (ix + (is_upper ? 'A' : 'a'));
            }

            // Digits wrap within 0–9: with key 3, '1' becomes '8'. Any other character is copied
            // unchanged.
            if (is_digit) {
                int ix = c - '0';
                ix -= key[pos];
                if (ix < 0) {
                    ix += 10;
                }
                c = (char) (ix + '0');
            }

            String strChar = Character.toString(c);
            sb.append(strChar);

            // The key cycles key[0], key[1], key[2], key[0]… and advances on every character,
            // including ones left unchanged.
            pos++;
            pos %= 3;
        }
        return sb.toString();
    }
}
