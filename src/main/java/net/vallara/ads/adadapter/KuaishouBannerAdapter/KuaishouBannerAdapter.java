/*
 * Loads a single draw-style banner from the Ks SDK for an AcbAdRequest. onLoad checks the request
 * on the caller's thread, then posts the SDK call to the shared executor handler, where the first
 * placement id is parsed into a KsScene. The SDK answers through drawAdListener, which wraps the
 * first returned ad in a KuaishouBannerAd or reports a failure. Every outcome goes back through
 * the base adapter's notify methods.
 */
package net.vallara.ads.adadapter.KuaishouBannerAdapter;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.KuaishouSdkManager;

public class KuaishouBannerAdapter extends AcbAdapter{
	private static final String TAG = "KuaishouBannerAdapter";

	public KuaishouBannerAdapter(Context context, AcbAdRequest acbAdRequest) {
		super(context, acbAdRequest);
	}

	/**
	 * Returns true without doing any work; the real setup happens in initializeSDK.
	 */
	public static boolean initSDK(Context context) {
		return true;
	}

	public static void initializeSDK(Application application, Runnable completeHandler) {
		// Delegates to KuaishouSdkManager, passing the same executor handler that onLoad later
		// posts to.
		KuaishouSdkManager.initialize(application, completeHandler, AcbExecutors.getInstance().getHandler());
	}

	@Override
	protected boolean isSdkInitialized() {
		return KuaishouSdkManager.isInitialized();
	}

	@Override
	public void onLoad() {
		// Only the first placement id is used later, so an empty array fails at once with error 15
		// and nothing is posted.
		if (adRequest.getPlacementIds().length <= 0) {
			AcbLog.error("Kuaishou Banner Adapter onLoad() must have plamentId");
			notifyLoadFailed(AcbError.create(15));
			return;
		}
		if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
			notifyLoadFailed(AcbError.create(14));
			return;
		}

		AcbExecutors.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				//创建loadManager
				KsLoadManager loadManager = KsAdSDK.getLoadManager();
				//创建KsScene，并传入长整型的广告位id
				KsScene scene = null;
				try {
					// For example "12345" becomes 12345L; a non-numeric id throws, the failure is
					// reported, and scene stays null.
					long posId = Long.parseLong(adRequest.getPlacementIds()[0]);
					scene = new KsScene.Builder(posId).build();
				} catch (Throwable tr) {
					AcbLog.debug("kuaishou Banner Long.parseLong ====> errorMsg = " + tr.getMessage());
					notifyLoadFailed(AcbError.create("KuaishouBanner", tr.getMessage()));
				}

				// Without this return, the load would run with a null scene after the failure had
				// already been reported.
				if (scene == null) { return; }
				loadManager.loadDrawAd(scene, drawAdListener);

				// Load start is reported only after the SDK request has been issued; results
				// arrive later through drawAdListener.
				notifyLoadStarted();
			}
		});
	}

	KsLoadManager.DrawAdListener drawAdListener = new KsLoadManager.DrawAdListener() {
		@Override
		public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
			// A null or empty list counts as no fill; when several ads arrive, only the first is
			// kept.
			if (list == null || list.size() == 0) {
				notifyLoadFailed(AcbError.create("KuaishouBanner", "No fill"));
				return;
			}

			KuaishouBannerAd kuaishouBannerAd = new KuaishouBannerAd(adRequest, list.get(0));
			List ads = new ArrayList<>();
			ads.add(kuaishouBannerAd);

			notifyLoadSucceeded(ads);
		}

		@Override
		public void onError(int code, String msg) {
			AcbLog.debug("Kuaishou Banner onError ====> errorCode = " + code + " errorMsg = " + msg);
			notifyLoadFailed(AcbError.create("KuaishouBanner", code, msg));
		}
	};

	@Override
	public void applyDefaultConfig() {
		// Uses the same cache settings as the interstitial adapter; the first argument works out
		// to 60 * 60 = 3600.
		adRequest.setCacheConfig(60 * 60, 100, 5);
	}
}
