package net.vallara.sdk.text;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileNameUtils {
    /** A file name that stands for the url: the hex MD5 of it. */
    public static String toFileName(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
