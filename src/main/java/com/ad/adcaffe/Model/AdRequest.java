/*
 * Builds one ad request whose public fields form the request body. Each instance gets a random
 * UUID id and its creation time, one Imp for the given placement, and fresh App, Regs, User and
 * Device parts that each read their own values when constructed.
 */
package com.ad.adcaffe.Model;

import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.RequestSigner;

import java.util.ArrayList;
import java.util.UUID;

import net.vallara.core.ads.PlacementInfo;

public class AdRequest {
    public String id;
    public ArrayList<Imp> imp;
    public App app;
    public int at;
    public int test;
    public int tmax;
    public String bid;
    public long ts;
    public Regs regs;
    public User user;
    public Device device;
    public Ext ext;

    private static final int TIME_MAX = 5000;

    public AdRequest(PlacementInfo plcmInfo) {
        id = UUID.randomUUID().toString();
        imp = new ArrayList<>();
        app = new App();
        at = 1;
        test = 0;
        tmax = TIME_MAX;
        ts = System.currentTimeMillis();
        regs = new Regs();
        user = new User();
        device = new Device();
        // The signature covers ts, the placement id and the bundle name, so it must be computed
        // after ts is set on the line above.
        bid = RequestSigner.sign(ts + "", plcmInfo.getPlacementId(), AdCaffeManager.bundleName);
        imp.add(new Imp(plcmInfo));
    }
}
