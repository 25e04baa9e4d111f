/*
 * Receives the GDT express ad callbacks for one NativeAdLoadTask and drives the adapter through
 * it. A failed load is reported directly, and a successful one is posted to the executor handler
 * as an AdListLoadedTask. Exposure and click callbacks are mapped back to the matching GdtBannerAd
 * through findAdByView; render, close and overlay events are only logged.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

class NativeAdListener implements NativeExpressAD.NativeExpressADListener {
    final NativeAdLoadTask loadTask;

    NativeAdListener(NativeAdLoadTask task) {
        loadTask = task;
    }

    @Override
    public void onNoAD(AdError adError) {
        // A null error still fails the load, with a fixed message instead of the SDK's code and
        // text.
        if (adError == null) {
            loadTask.adapter.notifyLoadFailed(AcbError.create("GdtBanner", "Gdt Error null"));
        } else {
            loadTask.adapter.notifyLoadFailed(AcbError.create("GdtBanner", adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // The list is handed on unchanged; conversion and success reporting happen later on the
        // handler, so the ads field keeps its old value until that task runs.
        AcbExecutors.getInstance().getHandler().post(new AdListLoadedTask(this, list));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onRenderSuccess");
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onRenderFail");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADExposure");

        // An exposure that arrives before AdListLoadedTask has filled the list, or for a view no
        // tracked ad holds, is ignored.
        if (nativeExpressADView != null && loadTask.adapter.ads != null && loadTask.adapter.ads.size() > 0) {
            AcbNativeAd ad = loadTask.adapter.findAdByView(nativeExpressADView);
            if (ad != null) {
                ad.onAdDisplayed();
            }

        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADClicked");
        if (nativeExpressADView != null && loadTask.adapter.ads != null && loadTask.adapter.ads.size() > 0) {
            // Clicks go through reportClick, just as exposures go through onAdDisplayed on the
            // found ad.
            GdtBannerAd ad = loadTask.adapter.findAdByView(nativeExpressADView);
            if (ad != null) {
                ad.reportClick();
            }
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADCloseOverlay");
    }
}
