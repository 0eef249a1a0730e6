/*
 * Deprecated wrapper over java.util.Base64 that encodes with the basic encoder but decodes with
 * the MIME decoder, which skips line breaks.
 */
package de.dalrefen.commons.base64;

@Deprecated()
public class Base64 {

    private Base64() {
    }

    public static String toBase64String(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] toBinary(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
