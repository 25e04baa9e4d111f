/*
 * Wraps one loaded KsDrawAd as a native banner ad for the Acb ad framework. The constructor hooks
 * the SDK's interaction listener so clicks and impressions reach the base class. createAdView
 * hands the SDK's draw view to whatever renders the banner. doRelease later detaches that listener
 * and drops the ad on the main thread.
 */
package net.vallara.ads.adadapter.KuaishouBannerAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kwad.sdk.api.KsDrawAd;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbLog;

class KuaishouBannerAd extends AcbNativeAd {
	private static final String TAG = "AcbKuaishouBannerAd";
	private KsDrawAd drawAd;
	public KuaishouBannerAd(AcbAdRequest request, KsDrawAd drawAd) {
		super(request);
		this.drawAd = drawAd;

		// Only clicks and shows are passed on to the base class; the video callbacks are logged
		// and otherwise ignored.
		drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
			@Override
			public void onAdClicked() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onAdClicked");
				KuaishouBannerAd.this.onAdClicked();
			}

			@Override
			public void onAdShow() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onAdShow");
				onAdDisplayed();
			}

			@Override
			public void onVideoPlayEnd() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onVideoPlayEnd");
			}

			@Override
			public void onVideoPlayError() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onVideoPlayError");
			}

			@Override
			public void onVideoPlayPause() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onVideoPlayPause");
			}

			@Override
			public void onVideoPlayResume() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onVideoPlayResume");
			}

			@Override
			public void onVideoPlayStart() {
				AcbLog.debug("AcbKuaishouBannerAd"+"onVideoPlayStart");
			}
		});
	}

	// 渲染一个banner广告时调用
	@Override
	public View createAdView(Context context) {
		// Yields null once the posted release has cleared drawAd, so callers must cope with having
		// no view.
		return this.drawAd != null? this.drawAd.getDrawView(context) : null;
	}

	@Override
	protected void doRelease() {
		super.doRelease();
		// Clearing is posted to the main looper, so until that post runs createAdView can still build a
		// view.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The null check turns a second release into a no-op, since the first one already
				// cleared the field.
				if (drawAd != null) {
					drawAd.setAdInteractionListener(null);
					drawAd = null;
				}
			}
		});
	}

}
