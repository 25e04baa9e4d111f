/*
 * Shows splash ads and also serves as the process-wide splash ad manager. showAd asks a new
 * SplashAdLoader for one ad and attaches an interstitial-style listener to the first result. That
 * listener forwards display, click, close and display-failure events to the caller's
 * SplashAdListener, and the ad is then shown in the given container. A load failure or an empty
 * result goes to the listener's onAdFailed. The rest matches the other managers: a double-checked
 * singleton, a filter, no fake ads, loader creation and a static array of ad classes checked by
 * name. Vendor parameters come from the remote config.
 */
package net.vallara.splash;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbLog;
import net.vallara.loader.AdType;
import net.vallara.loader.BaseAdManager;

public class SplashAdManager extends BaseAdManager {

    public static final String splashPlacement = "splash";
    private static final String logTag = "AcbSplashAdManager";

    private static SplashAdManager instance;
    private static Class[] adClasses;

    /**
     * Written only by setPlacementIds and shared by every caller, since both are static.
     */
    private static String placementId;
    private static String sourceTag;


    /**
     * Each call creates a new loader for the placement, and listener may be null because every use
     * of it is guarded; source is passed to show as given.
     */
    public static void showAd(final Activity activity, final ViewGroup container, String placement, final String source, final SplashAdListener listener) {
        // Asks for at most one ad, and only the first entry is ever shown.
        getInstance().createLoader(placement).loadAds(1, new SplashAdLoader.Listener() {
            @Override
            public void onAdsLoaded(SplashAdLoader loader, final List<AcbAd> ads) {
                Log.i("splashactivity", "onAdReceived: ads Size =" + ads.size());
                // An empty result (every ad filtered out) is reported as a failure.
                if (ads.size() > 0) {
                    final AcbAd ad = ads.get(0);
                    // The splash listener is attached before show, so display, click, close and
                    // show failure events from that show are forwarded.
                    ad.setAcbSplashAdListener(new AcbInterstitialAd.InterstitialAdListener() {
                        @Override
                        public void onAdDisplayed() {
                            AcbLog.debug(logTag, "onAdDisplay");
                            if (listener != null) {
                                listener.onAdDisplayed(ad);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AcbLog.debug(logTag, "onAdClicked");
                            if (listener != null) {
                                listener.onAdClicked(ad);
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            AcbLog.debug(logTag, "onAdClosed");
                            if (listener != null) {
                                listener.onAdClosed(ad);
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(AcbError error) {
                            if (listener != null) {
                                listener.onAdFailed(error);
                            }
                        }
                    });
                    // ads.get(0) is the same object as ad, so the listener attached just above
                    // covers this show.
                    ads.get(0).show(activity, container, source);
                } else if (listener != null) {
                    listener.onAdFailed(AcbError.create(14));
                }
            }

            @Override
            public void onAdsFailed(SplashAdLoader loader, AcbError error) {
                String failed;
                // A null error is only logged; the caller's listener is not called for it.
                if (error == null) {
                    failed = "onAdFinished: error is null.\n";
                } else {
                    // The listener is told before the error details are logged.
                    if (listener != null)
                        listener.onAdFailed(error);
                    failed = "onAdFinished: error code: " + error.getCode() + "\n" +
                            "  error message: " + error.getMessage() + "\n" +
                            "  error userInfo: " + error.getUserInfo() + "\n";
                }
                AcbLog.debug(logTag, failed);
            }
        });
    }

    /**
     * Both values are stored statically and overwrite any earlier call; showAd takes its placement
     * and source as arguments instead of reading these.
     */
    public static void setPlacementIds(String placement, String source) {
        SplashAdManager.placementId = placement;
        SplashAdManager.sourceTag = source;
    }

    /** The splash vendors' own settings: the config's "splashParams" map, empty when it has none. */
    public static Map<String, ?> getParams() {
        Map<String, ?> params = RemoteConfigManager.getMap("splashParams");
        return params != null ? params : new HashMap<String, Object>();
    }

    public static SplashAdManager getInstance() {
        // Same double-checked locking as the other managers: the lock is taken only while no
        // instance exists yet.
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    private SplashAdManager() {
        super(AdType.SPLASH);
    }

    @Override
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> baseAds) {
        List<AcbAd> splashAds = new ArrayList<>();
        for (AcbAd ad : baseAds) {
            if (ad instanceof AcbAd) {
                splashAds.add(ad);
            }
        }
        return (List<T>) splashAds;
    }

    @Override
    protected AcbAd createAd(String placementName) {
        return null;
    }

    /**
     * Replaces the static array shared by all callers.
     */
    public void setAdClasses(Class... adClasses) {
        this.adClasses = adClasses;
    }

    @Override
    public SplashAdLoader createLoader(String placementName) {
        return new SplashAdLoader(placementName);
    }

    // Checks whether a class with the given name was passed to setAdClasses.
    public boolean isRegistered(String className) {
        // With no classes set, isRegistered is false for any name.
        if (adClasses == null) {
            return false;
        }
        // Matched against Class.getName output, the fully qualified binary name, rebuilt on each
        // call.
        List<String> adClassesList = new ArrayList<>();
        for (Class c : adClasses) {
            adClassesList.add(c.getName());
        }
        return adClassesList.contains(className);
    }

}
