/*
 * Shows a native express ad inside a view held by ExpressAdController. activate(Activity) starts
 * the SDK and builds that controller, and activate(String) registers a placement with the express
 * ad manager. show, setPosition and hide post their view work to the main-thread handler, while
 * preload calls the controller directly. show does nothing once a click count stored in shared
 * preferences reaches three.
 */
package org.zenlatec.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.express.loader.AcbExpressAdManager;

import org.zenlatec.AlexApplication;
import org.zenlatec.ad.manager.ui.ExpressAdController;

public class ExpressAdManager extends TypedAdManager<AcbNativeExpressAd> {

    public static final String ON_AD_DISLIKE = "OnAdDislike";
    private int loadCount = 1;
    public static ExpressAdManager instance = null;
    ExpressAdController adView;


    public ExpressAdManager() {
        // The static field keeps only the latest instance; a second construction logs a warning
        // and replaces it.
        if (instance != null) {
            Log.w(getTag(), "RewardAdManager has been created");
        }
        instance = this;
    }

    // 是否仍可展示, 限制点击次数3次
    private boolean isUnderClickLimit() {
        // A missing key counts as 0; e.g. a stored 2 still allows showing, while 3 blocks it.
        SharedPreferences sp = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Activity.MODE_PRIVATE);
        int clickCount = sp.getInt("ExpressClickCount", 0);
        if (clickCount < 3) {
            return true;
        }
        return false;
    }

    @Override
    public void activate(Activity activity) {
        super.activate(activity);

        // The controller exists only after this call, so preload, show, setPosition and hide all
        // need activate(Activity) first.
        adView = new ExpressAdController(activity);
        adView.init();
    }

    @Override
    public void activate(String placement) {
        super.activate(placement);
        AcbExpressAdManager.getInstance().addPlacements(new String[]{placement});
    }

    @Override
    protected String getUnityObjectName() {
        return "ExpressAd";
    }

    @Override
    public void show(Activity activity, final String placement, String tag, boolean logEvent) {
        // activity, tag and logEvent are not used here; at the limit nothing is shown and Unity
        // gets no message.
        if (isUnderClickLimit() == true) {
            // Throws AdException before anything is posted if activate(Activity) was never called.
            checkActivated();
            handler.post(() -> adView.showWinAd(placement));
        }
    }

    @Override
    public void preload(String placement) {
        adView.preload(placement);
    }

    public void setPosition(int x, int y, int width, int height) {
        handler.post(() -> adView.setPosition(x, y, width, height));
    }

    public void hide() {
        handler.post(() -> adView.hideAd());
    }

    private void configurePlacements() {
        // Registers four fixed placements one at a time, then shows one directly and posts a fixed
        // pixel position for the view.
        String[] placements = new String[]{"SheepEp", "LAMBE", "RabitEp", "DogEp"};

        for (int i = 0; i < placements.length; i++) {
            String placement = placements[i];

            AcbExpressAdManager.getInstance().addPlacements(new String[]{placement});
        }

        adView.showWinAd("RabitEp");
        setPosition(109, 1453, 861, 607);
    }
}
