package com.ad.adcaffe.network;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signs bid requests for the ad server, and fills the macros of an ad's tracker URLs.
 */
public class RequestSigner {
    /** Hex SHA-256 of "ts:placementId:bundleName"; the ad server checks it. */
    public static String sign(String ts, String placementId, String bundleName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((ts + ":" + placementId + ":" + bundleName).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The impression trackers of the ad, with {placementid} and {reachtime} filled in. */
    public static Iterable<String> buildUrls(Ad ad, Context context, String placementId) {
        List<String> urls = new ArrayList<>();
        if (ad == null || ad.imptrackers == null) {
            return urls;
        }
        String reachTime = "" + System.currentTimeMillis();
        for (String url : ad.imptrackers) {
            urls.add(url.replace("{placementid}", placementId == null ? "" : placementId).replace("{reachtime}", reachTime));
        }
        return urls;
    }

    public static Iterable<String> getClickUrls(Ad ad) {
        return ad == null || ad.clicktrackers == null ? Collections.<String>emptyList() : ad.clicktrackers;
    }
}
