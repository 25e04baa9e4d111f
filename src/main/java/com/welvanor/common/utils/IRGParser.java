package com.welvanor.common.utils;

import net.vallara.common.framework.utils.ConfigFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a downloaded config file (a JSON object) into a map.
 */
public class IRGParser {
    /** The file's map, or null when it is missing or can't be parsed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(File file) {
        try {
            return (Map<String, Object>) ConfigFileReader.parse(new FileInputStream(file));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
