/*
 * Holds a single string id, which the constructor sets to empty.
 */
package com.ad.adcaffe.Model;

class FaceBookUserExt {
    public String id;

    FaceBookUserExt() {
        id = "";
    }
}
