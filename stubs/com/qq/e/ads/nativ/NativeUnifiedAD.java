/*
 * Stand-in for the GDT ad SDK (com.qq.e): the self-rendered ad loader. A filled
 * loadData(count) delivers count ads built from the placement: the odd-numbered ones are image
 * ads, the even-numbered ones video ads (pattern type 2).
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

public class NativeUnifiedAD {
    private final String placementId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String placementId, NativeADUnifiedListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadData(final int count) {
        StandInAds.post(() -> {
            AdError error = GDTAdSdk.refusal(placementId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 1; i <= Math.max(1, count); i++) {
                ads.add(new UnifiedADData(placementId, i, i % 2 == 0));
            }
            listener.onADLoaded(ads);
        });
    }
}
