/*
 * Copies AdCaffeManager.publisherID as it stands when the object is built.
 */
package com.ad.adcaffe.Model;

import com.ad.adcaffe.network.AdCaffeManager;

class Publisher {
    public String id;

    Publisher() {
        id = AdCaffeManager.publisherID;
    }
}
