/*
 * Wraps one of three Ks SDK ad kinds (full-screen video, draw or native interstitial) as an
 * AcbInterstitialAd. Each constructor stores its ad in its own field, and the video and
 * interstitial constructors also install an SDK listener that passes clicks, displays and closes
 * to the base class. showAd chooses how to present the ad by which field is set: the SDK shows
 * video and interstitial ads itself, while a draw ad is handed to KuaishouInterstitialActivity
 * through a static field. doRelease detaches listeners and clears all three fields, and the notify
 * methods let that activity raise the base callbacks.
 */
package net.vallara.ads.adadapter.KuaishouInterstitialAdapter;

import android.app.Activity;
import android.content.Intent;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbLog;

public class KuaishouInterstitialAd extends AcbInterstitialAd {
	private static final String TAG = "AcbKuaishouInterstitialAd";
	private KsDrawAd drawAd;
	private KsFullScreenVideoAd fullScreenVideoAd;
	private KsInterstitialAd interstitialAd;
	Activity activity;
	/**
	 * Read only by showAd and set only by the full-screen constructor, so the draw and
	 * interstitial kinds leave it false and play with sound.
	 */
	boolean soundMuted;
		/**
		 * No listener is set here; KuaishouInterstitialActivity installs one when it displays the
		 * draw view.
		 */
		public KuaishouInterstitialAd(AcbAdRequest request, KsDrawAd ksDrawAd) {
		super(request);
		this.drawAd = ksDrawAd;
	}

	public KuaishouInterstitialAd(AcbAdRequest request, KsFullScreenVideoAd fullScreenVideoAd) {
		super(request);
		// Reads the videoStartMuted key from the request config, passing true as the fallback
		// value.
		soundMuted = AcbConfig.optBoolean(request.getConfigMap(), true, new String[]{"videoStartMuted"});
		this.fullScreenVideoAd = fullScreenVideoAd;
		fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
			@Override
			public void onAdClicked() {

				AcbLog.debug(TAG, "onAdClicked");
				KuaishouInterstitialAd.this.onAdClicked();
			}

			@Override
			public void onPageDismiss() {
				AcbLog.debug(TAG, "onAdDismiss");
				// Dismissing the full-screen page is treated as the ad closing.
				onAdClosed();

			}

			@Override
			public void onSkippedVideo() {
				AcbLog.debug(TAG, "onSkippedVideo");

			}

			@Override
			public void onVideoPlayEnd() {
				AcbLog.debug(TAG, "onVideoPlayEnd");

			}

			@Override
			public void onVideoPlayError(int code, int extra) {
				AcbLog.debug(TAG, "onRenderFail");

			}

			@Override
			public void onVideoPlayStart() {
				AcbLog.debug(TAG, "onAdShow");
				// For this ad kind, the display is counted when video playback starts.
				onAdDisplayed();

			}
		});
	}

	public KuaishouInterstitialAd(AcbAdRequest request, KsInterstitialAd ksInterstitialAd) {
		super(request);
		this.interstitialAd = ksInterstitialAd;
		ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
			@Override
			public void onAdClicked() {
				AcbLog.debug(TAG, "onAdClicked");
				KuaishouInterstitialAd.this.onAdClicked();

			}

			@Override
			public void onAdClosed() {
				AcbLog.debug(TAG, "onAdClosed");
				KuaishouInterstitialAd.this.onAdClosed();
			}

			@Override
			public void onAdShow() {
				AcbLog.debug(TAG, "onAdShow");
				// Both onAdShow and onVideoPlayStart in this listener call onAdDisplayed.
				onAdDisplayed();
			}

			@Override
			public void onPageDismiss() {
				AcbLog.debug(TAG, "onPageDismiss");

			}

			@Override
			public void onSkippedAd() {
				AcbLog.debug(TAG, "onSkippedAd");

			}

			@Override
			public void onVideoPlayEnd() {
				AcbLog.debug(TAG, "onVideoPlayEnd");
			}

			@Override
			public void onVideoPlayError(int code, int extra) {
				AcbLog.debug(TAG, "onVideoPlayError");
			}

			@Override
			public void onVideoPlayStart() {
				AcbLog.debug(TAG, "onAdShow");
				onAdDisplayed();
			}
		});
	}


	@Override
	public void showAd(Activity activity) {
		this.activity = activity;

		// Each constructor sets only one field, so at most one branch runs; after doRelease none
		// of them run and the call does nothing.
		if(fullScreenVideoAd != null) {
			// When soundMuted is true the config turns video sound off; when it is false the
			// config turns it on.
			KsVideoPlayConfig config = soundMuted ? (new KsVideoPlayConfig.Builder()).videoSoundEnable(false).build() : (new KsVideoPlayConfig.Builder()).videoSoundEnable(true).build();
			fullScreenVideoAd.showFullScreenVideoAd(activity, config);

		}

		else if(drawAd != null){
			// The activity reads and clears this field in onCreate, so it must be set before
			// startActivity.
			KuaishouInterstitialActivity.pendingAd = this;
			Intent intent = new Intent(activity, KuaishouInterstitialActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		else if(interstitialAd != null){
			KsVideoPlayConfig config = soundMuted ? (new KsVideoPlayConfig.Builder()).videoSoundEnable(false).build() : (new KsVideoPlayConfig.Builder()).videoSoundEnable(true).build();

			interstitialAd.showInterstitialAd(activity,config);
		}
	}

	@Override
	protected void doRelease() {
		super.doRelease();
		// Each listener is detached before its reference is dropped; fields that are already null
		// are skipped, so a repeated call changes nothing.
		if (this.fullScreenVideoAd != null) {
			this.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
			this.fullScreenVideoAd = null;
		}
		if (this.drawAd != null) {
			this.drawAd.setAdInteractionListener(null);
			this.drawAd = null;
		}
		if (this.interstitialAd != null) {
			this.interstitialAd.setAdInteractionListener(null);
			this.interstitialAd = null;
		}
	}

	protected KsDrawAd getDrawAd() {
		if (drawAd != null) {
			return this.drawAd;
		}
		else
		{
			return null;
		}
	}

	/**
	 * These wrappers let KuaishouInterstitialActivity fire the base class callbacks for the draw
	 * ad.
	 */
	protected void notifyAdClicked() {
		onAdClicked();
	}

	protected void notifyAdClosed() {
		onAdClosed();
	}

	protected void notifyAdDisplayed() {
		onAdDisplayed();
	}
}
