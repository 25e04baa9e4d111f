/*
 * Wraps a loaded Adcaffe rewarded video view as the ad that gets shown. The constructor swaps the
 * view's listener for one that turns click, show, reward and dismiss callbacks into the base
 * class's onAdClicked, onAdDisplayed, onAdRewarded and onAdClosed reports. showAd plays the video
 * only while the view says it is loaded. doRelease frees the view and clears the field, so later
 * show calls return early.
 */
package net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter;

import android.app.Activity;

import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbLog;

public class AcbAdcaffepandaRewardedVideoAd extends AcbRewardedAd {

		 private static final String LOG_TAG = "AcbAdcaffepandaNativeAd";
		 /**
		  * Adcaffepanda Ad
		  */
		 private RewardedVideoView rewardedVideoView;

		 public AcbAdcaffepandaRewardedVideoAd(AcbAdRequest request, RewardedVideoView ad) {
			 super(request);
			 rewardedVideoView = ad;
			 // Replaces the adapter's loading listener on the same view, so from here on only this
			 // ad reacts to the view's events.
			 rewardedVideoView.setRewardedvideoAdListener(rewardedVideoListener);
		 }

		 private RewardedVideoView.RewardedvideoAdListener rewardedVideoListener = new RewardedVideoView.RewardedvideoAdListener() {
			 @Override
			 public void onFail(Exception e) {
			 }

			 @Override
			 public void onLoaded(RewardedVideoView view) {
			 }

			 @Override
			 public void onClick(RewardedVideoView view) {
				 AcbLog.debug(LOG_TAG, "onClick");
				 onAdClicked();
			 }

			 @Override
			 public void onDismiss(RewardedVideoView view) {
				 AcbLog.debug(LOG_TAG, "onDismiss");
				 onAdClosed();
			 }

			 @Override
			 public void onNoAdAvailable(RewardedVideoView view) {

			 }

			 @Override
			 public void onReward(RewardedVideoView view) {
				 AcbLog.debug(LOG_TAG, "onReward");
				 onAdRewarded();
			 }

			 @Override
			 public void onShow(RewardedVideoView view) {
				 AcbLog.debug(LOG_TAG, "onShow");
				 onAdDisplayed();
			 }
		 };

		 @Override
		 protected void showAd(Activity activity) {
			 AcbLog.info(LOG_TAG, "show(), rewardedVideoView = " + rewardedVideoView);
			 if (rewardedVideoView == null) {
				 return;
			 }
			 AcbLog.info(LOG_TAG, "showAd(), rewardedVideoAd.isLoaded() = " + rewardedVideoView.isAdLoaded());
			 try {
				 // If the view is not loaded, nothing is shown and no failure is reported; only a
				 // throw from the SDK reaches onAdDisplayFailed.
				 if (rewardedVideoView.isAdLoaded()) {
					 rewardedVideoView.showAd();
				 }
			 }catch (Throwable error) {
				 error.printStackTrace();
				 onAdDisplayFailed(AcbError.create(9));
			 }
		 }

		 @Override
		 public void doRelease(){
			 super.doRelease();

			 if(rewardedVideoView!=null) {
				 rewardedVideoView.release();
				 rewardedVideoView = null;
			 }
		 }

}
