/*
 * Turns text into a lower-case hex digest string with two hex digits per byte, using SHA-256 by
 * default.
 */
package net.vallara.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String hash(String text) {
        return digest("SHA-256", text);
    }

    /** Lower-case hex digest of the UTF-8 text with the algorithm. */
    public static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The high and low nibbles are masked with 0xF, which drops the sign extension, so
                // byte -1 (0xFF) gives "ff"; forDigit yields lower-case letters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalStateException that wraps
            // the original exception.
            throw new IllegalStateException(e);
        }
    }
}
