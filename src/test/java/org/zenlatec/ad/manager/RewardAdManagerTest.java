/*
 * Checks the rewarded-ad path end to end under Robolectric. A local config registers one vendor
 * with an app id and defines placement RW, whose waterfall has an all-digit placement id and a
 * reward of 20. Activation and preload must lead to a load message and readiness. Showing, letting
 * the video time pass and tapping the close control must lead to displayed, rewarded and closed
 * messages in UnityPlayer.sentMessages.
 */
package org.zenlatec.ad.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Map;

import adstandin.StandInAds;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zenlatec.AlexUnityPlayerActivity;

/** Unity's rewarded-ad calls, through the Baidu adapter and its SDK stand-in, end in OnRewarded. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    /**
     * Six rounds, each draining the executor's looper and then the main looper, because a task on
     * one can post to the other; a single pass can leave work that the main looper posted back to
     * the executor still queued.
     */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(AcbExecutors.getInstance().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unityRewardedCallsEndInOnRewardedWithPlacementAndCoins() {
        settle();
        RemoteConfigManager.setConfig(null);
        // Gson parses this single-quoted JSON because its fromJson reads leniently. The id 3101 is
        // all digits and the app id is non-empty, which StandInAds.refusal needs before it fills;
        // the reward 20 is the coin count expected in OnRewarded.
        RemoteConfigManager.setLocalConfig(new Gson().fromJson("{'vendors': {'BAIDUCN': {'appId': '100001'}},"
                + "'rewardedAds': {'RW': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3101'], 'reward': 20}]}}}",
                Map.class), false);
        // setup() takes the activity through create, start and resume, so it has a content view
        // for the ad to be overlaid on.
        AlexUnityPlayerActivity activity = Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup().get();
        RewardAdManager ads = RewardAdManager.instance;

        ads.activate("RW");
        ads.preload("RW");
        settle();
        assertTrue(UnityPlayer.sentMessages.contains("RewardAd|OnAdLoadReceived|RW"));
        assertTrue(ads.isReady("RW"));

        ads.show("RW");
        settle();
        // Moves the main looper's clock past VIDEO_MS, so the delayed end of the video runs before
        // the close and the close counts as coming after the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInAds.VIDEO_MS));
        settle();
        // The creative was added with addContentView, so its close control is found under
        // android.R.id.content by its tag.
        activity.findViewById(android.R.id.content).findViewWithTag(StandInAds.CLOSE_TAG).performClick();
        settle();

        assertTrue(UnityPlayer.sentMessages.contains("RewardAd|OnAdDisplayed|RW"));
        assertTrue(UnityPlayer.sentMessages.contains("RewardAd|OnRewarded|RW,20"));
        assertTrue(UnityPlayer.sentMessages.contains("RewardAd|OnAdClosed|RW"));
    }
}
