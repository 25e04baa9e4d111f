/*
 * Holds two shared string constants for the loader package.
 */
package net.vallara.loader;

/**
 * 常量定义
 */
public class AdConstants {
    public static final String EMPTY_PRIMARY = "";
    public static final String EMPTY_SECONDARY = "";

}
