/*
 * Holds one process-wide set of reward, interstitial and express ad managers. The managers are
 * created only in init, so init must run with the Application before activateAds or the getters
 * are used; until then those fields are null.
 */
package org.zenlatec.ads;

import android.app.Activity;
import android.app.Application;

import org.zenlatec.ad.manager.ExpressAdManager;
import org.zenlatec.ad.manager.InterstitialAdManager;
import org.zenlatec.ad.manager.RewardAdManager;

public class AdManagers {
    private static AdManagers instance;

    private Application application;

    RewardAdManager rewardAdManager;

    InterstitialAdManager interstitialAdManager;

    ExpressAdManager expressAdManager;

    private AdManagers() {
    }

    /**
     * Lazily builds the single instance on first call; the second null check inside the lock stops
     * two racing threads from each creating one.
     */
    public static AdManagers getInstance() {
        if (instance == null) {
            synchronized (AdManagers.class) {
                if (instance == null) {
                    instance = new AdManagers();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Each manager is activated with the given activity, but only the reward and interstitial
     * managers also receive it as their default activity; the express manager does not.
     */
    public void activateAds(Activity activity) {
        rewardAdManager.activate(activity);
        interstitialAdManager.activate(activity);
        expressAdManager.activate(activity);

        rewardAdManager.setDefaultActivity(activity);
        interstitialAdManager.setDefaultActivity(activity);
    }

    public static final int REQUEST_INTERVAL_MS = 1000;
    public static final int PRELOAD_COUNT = 200;

    public void init(Application application) {
        this.application = application;
        // Passes the request interval of 1000 ms and the preload count of 200 to the SDK before
        // any manager is created.
        net.vallara.AcbSdk.getInstance().setLoadLimits(REQUEST_INTERVAL_MS, PRELOAD_COUNT);

        rewardAdManager = new RewardAdManager();
        rewardAdManager.init(application);

        interstitialAdManager = new InterstitialAdManager();
        interstitialAdManager.init(application);

        expressAdManager = new ExpressAdManager();
        expressAdManager.init(application);
    }

    public InterstitialAdManager getInterstitialAdManager() {
        return interstitialAdManager;
    }

    public RewardAdManager getRewardAdManager() {
        return rewardAdManager;
    }
}
