/*
 * Stand-in for the Aliyun device-risk SDK's init callback (net.security.device.api): receives the
 * init result code (10000 = success).
 */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int result);
}
