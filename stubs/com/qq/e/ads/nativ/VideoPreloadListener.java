/*
 * Stand-in for the GDT ad SDK (com.qq.e): the video pre-cache callbacks.
 */
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();

    void onVideoCacheFailed(int code, String message);
}
