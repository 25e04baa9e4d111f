/*
 * Holds one nested object, created with an empty id at construction.
 */
package com.ad.adcaffe.Model;

class AppExt {
    public FaceBookAppExt audienceNetwork;

    AppExt() {
        audienceNetwork = new FaceBookAppExt();
    }
}
