/*
 * Takes the ad left in the static pendingAd slot and clears the slot. It then builds a full-screen
 * view in the configured effect and tells the ad it is shown. On destroy it tells the ad it is
 * hidden, which the ad reports as closed.
 */
package net.vallara.ads.interstitialad.ExpressInterstitial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import net.vallara.ads.interstitialad.ExpressInterstitial.layout.ExpressInterstitialLayout;
import net.vallara.etl.AcbConfig;

/**
 * Shows the ExpressInterstitialAd that asked for it, in the effect its vendor config names
 * ("effect": "express_1".."express_3"; the layout's default otherwise).
 */
public class ExpressInterstitialActivity extends Activity {
    static ExpressInterstitialAd pendingAd;
    private ExpressInterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        // With the slot cleared, a recreated activity or a second launch finds null and finishes
        // at once without showing anything.
        pendingAd = null;
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        ExpressInterstitialLayout.Effect effect = ExpressInterstitialLayout.Effect.fromName(
                AcbConfig.optString(ad.getVendorConfig().getConfigMap(), "", "effect"));
        root.addView(ExpressInterstitialLayout.inflateView(this, root, effect, ad));
        setContentView(root);
        ad.onShown(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is null when onCreate finished early, so no close is reported for an ad that was
        // never shown.
        if (ad != null) {
            ad.onHidden();
        }
    }
}
