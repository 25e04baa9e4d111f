/*
 * Stand-in for the Aliyun device-risk SDK's session result (net.security.device.api), which no
 * registry serves: the session token and its result code.
 */
package net.security.device.api;

public class SecuritySession {
    public String session;
    public int code;

    public SecuritySession(String session, int code) {
        this.session = session;
        this.code = code;
    }
}
