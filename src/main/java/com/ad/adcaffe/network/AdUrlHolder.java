/*
 * Mutable pair of an Ad and a URL string, so the two can travel together; either field can be
 * replaced after construction through its setter.
 */
package com.ad.adcaffe.network;

import com.ad.adcaffe.Model.Ad;

public class AdUrlHolder {
    private Ad ad;
    private String url;

    public AdUrlHolder(Ad ad, String url) {
        this.ad = ad;
        this.url = url;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
