package com.telnevex.lvlmonetization.utils.http.model;

/**
 * The switch server's reply, {"flag": true|false}.
 */
public class SwitchResponse {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }
}
