/*
 * Carries the placement, request and ad index of one download, so that the install can be logged
 * against that ad once the matching package appears.
 */
package com.ad.adcaffe.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.EtlParamsUtils;

/**
 * Waits for the package of a downloaded APK to be installed, reports the install once and then
 * unregisters itself.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    private final String placementId;
    private final AcbAdRequest adRequest;
    private final int adIndex;
    private final String packageName;

    public PackageAddedReceiver(String placementId, AcbAdRequest adRequest, int adIndex, String packageName) {
        this.placementId = placementId;
        this.adRequest = adRequest;
        this.adIndex = adIndex;
        this.packageName = packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and other packages are ignored. The added package's name is the
        // scheme-specific part of the package URI in the intent's data.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null
                || !TextUtils.equals(packageName, intent.getData().getSchemeSpecificPart())) {
            return;
        }
        EtlParamsUtils.logAdInstalled(placementId, "", adRequest, adIndex);
        // Unregistering uses the application context, so the receiver has to have been registered
        // there; unregistering from a different context fails.
        context.getApplicationContext().unregisterReceiver(this);
    }
}
