/*
 * Holds an empty id and a nested object whose id is also empty.
 */
package com.ad.adcaffe.Model;

class UserExt {
    public String id;
    public FaceBookUserExt audienceNetwork;

    UserExt() {
        id = "";
        audienceNetwork = new FaceBookUserExt();
    }
}
