/*
 * Stand-in for the GDT ad SDK (com.qq.e): the size asked for an express ad (-1: full width,
 * -2: height that fits the content).
 */
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
