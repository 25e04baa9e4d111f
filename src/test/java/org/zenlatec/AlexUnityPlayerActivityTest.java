/*
 * Exercises the app's start-up and main activity under Robolectric with the app's own application
 * class. It counts game_start events that MobclickAgent recorded to show that start-up ran before
 * the test and that creating the activity adds none. It checks that the reward manager made at
 * start is the one the activity activates. It also walks the privacy layer from agree, through the
 * permission result, to ad activation and the cover hidden by NativeAPI.NotifyUnityReady.
 * allowUnityStart is a static switch that one test clears, so restoreDefaults sets it back to true
 * after each test.
 */
package org.zenlatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.ad.manager.RewardAdManager;
import org.zenlatec.ads.AdManagers;
import org.zenlatec.ads.SplashAdPresenter;
import org.zenlatec.res.R;
import org.zenlatec.support.NativeAPI;

/** Start-up, the game screen behind the privacy layer, consent and the loading cover. */
@RunWith(RobolectricTestRunner.class)
public class AlexUnityPlayerActivityTest {

    @After
    public void restoreDefaults() {
        AlexUnityPlayerActivity.allowUnityStart = true;
    }

    private static long gameStarts() {
        return MobclickAgent.events.stream().filter(e -> e.id.equals("game_start")).count();
    }

    @Test
    public void startUpRunsInitSdksOnceAndTheActivityActivatesAds() {
        AlexApplication app = (AlexApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AlexApplication.getInstance());
        RewardAdManager rewards = AdManagers.getInstance().getRewardAdManager();
        assertNotNull(rewards);
        long starts = gameStarts();
        // At least one game_start exists already, because the application's start-up ran before
        // the test body.
        assertTrue(starts >= 1);

        Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup();

        assertEquals(starts, gameStarts());
        // The activity uses the manager that AdManagers built at start-up instead of creating
        // another.
        assertSame(rewards, RewardAdManager.instance);
        assertTrue(rewards.hasActivated());
    }

    @Test
    public void consentLayerThenAgreeAsksPermissionsAndActivatesAdsAndUnityReadyHidesTheCover() {
        // With allowUnityStart false, the activity shows the privacy layer and leaves ads
        // inactive.
        AlexUnityPlayerActivity.allowUnityStart = false;
        AlexUnityPlayerActivity activity = Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup().get();
        View privacy = activity.findViewById(R.id.privacy_view_root);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertFalse(RewardAdManager.instance.hasActivated());

        activity.findViewById(R.id.privacy_agree_btn).performClick();

        assertTrue(AlexUnityPlayerActivity.hasAgreedPrivacy(activity));
        assertEquals(View.GONE, privacy.getVisibility());
        // Agreeing hides the layer and requests permissions including fine location, but ads stay
        // inactive until the permission result arrives.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(RewardAdManager.instance.hasActivated());

        // Request code 101 with all four permissions denied still activates ads, so activation
        // follows the answer, not a grant.
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(RewardAdManager.instance.hasActivated());

        // The privacy layer's parent is the loading cover. It stays visible until NotifyUnityReady
        // runs and the main looper is drained.
        View cover = (View) privacy.getParent();
        assertEquals(View.VISIBLE, cover.getVisibility());
        NativeAPI.NotifyUnityReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void aNewUsersRepeatedSplashesAskForOnePlacement() {
        AlexUnityPlayerActivity activity = Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup().get();
        // Two permission results for a new user leave the splash presenter on the single prefix
        // ELEPHANTS_N.
        activity.onRequestPermissionsResult(101, new String[0], new int[0]);
        activity.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals("ELEPHANTS_N", SplashAdPresenter.placementPrefix);
    }
}
