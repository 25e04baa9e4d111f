/*
 * Full-screen activity that shows a draw-type interstitial. KuaishouInterstitialAd.showAd stores
 * itself in the static pendingAd and starts this activity. onCreate takes that ad, clears the
 * static slot, installs its own interaction listener on the KsDrawAd and adds the SDK's draw view
 * to the container. However the activity closes, onDestroy reports the close and releases the ad.
 */
package net.vallara.ads.adadapter.KuaishouInterstitialAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsDrawAd;

import net.vallara.common.kuaishou.res.R;
import net.vallara.etl.AcbLog;

public class KuaishouInterstitialActivity extends Activity {
	private static final String TAG = KuaishouInterstitialActivity.class.getSimpleName();

	/**
	 * Hand-off slot that showAd fills just before startActivity; it holds only one ad at a time.
	 */
	static KuaishouInterstitialAd pendingAd;
	private KuaishouInterstitialAd ad;
	private boolean interstitialFlag;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
				.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (pendingAd != null) {
			ad = pendingAd;
			// Clearing the slot means the static field no longer holds the ad once this activity
			// has taken it.
			pendingAd = null;
		}


		setContentView(R.layout.interstitial_draw_activity);
		final FrameLayout fl_interstitial_container = findViewById(R.id.fl_interstitial_container);
		View iv_close = findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fl_interstitial_container.removeAllViews();
		if (ad != null) {
			KsDrawAd ksDrawAd = ad.getDrawAd();
			// Passes clicks and shows on through the ad's notify methods, because the draw
			// constructor of KuaishouInterstitialAd sets no listener of its own.
			ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
				@Override
				public void onAdClicked() {
					AcbLog.debug(TAG+"onAdClicked");
					ad.notifyAdClicked();
				}

				@Override
				public void onAdShow() {
					AcbLog.debug(TAG+"onAdShow");
					ad.notifyAdDisplayed();
				}

				@Override
				public void onVideoPlayEnd() {
					AcbLog.debug(TAG+"onVideoPlayEnd");
				}

				@Override
				public void onVideoPlayError() {
					AcbLog.debug(TAG+"onVideoPlayError");
				}

				@Override
				public void onVideoPlayPause() {
					AcbLog.debug(TAG+"onVideoPlayPause");
				}

				@Override
				public void onVideoPlayResume() {
					AcbLog.debug(TAG+"onVideoPlayResume");
				}

				@Override
				public void onVideoPlayStart() {
					AcbLog.debug(TAG+"onVideoPlayStart");
				}
			});

			if(ad.getDrawAd() != null) {
				fl_interstitial_container.addView(ad.getDrawAd().getDrawView(this));
			}
		}
	}

	@Override
	protected void onDestroy() {
		AcbLog.debug(TAG+"onAdClosed");
		if (ad != null) {
			// The close is reported before release, because doRelease nulls drawAd and detaches
			// the listener set above.
			ad.notifyAdClosed();
			ad.doRelease();
			ad = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
