/*
 * Starts with an empty id and a fresh UserExt that holds its own empty ids.
 */
package com.ad.adcaffe.Model;

class User {
    public String id;
    public UserExt ext;

    User() {
        id = "";
        ext = new UserExt();
    }
}
