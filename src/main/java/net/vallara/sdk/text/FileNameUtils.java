package net.vallara.sdk.text;

import net.vallara.common.utils.HashUtils;

public class FileNameUtils {
    /** A file name that stands for the url: the hex MD5 of it. */
    public static String toFileName(String url) {
        return HashUtils.digest("MD5", url);
    }
}
