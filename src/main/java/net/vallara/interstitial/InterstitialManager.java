/*
 * Singleton manager for interstitial ads: it creates InterstitialLoader instances, turns mixed ad
 * lists into interstitial ads, and keeps UI and container configurations per placement and layout.
 * register stores configurations under lower-cased placement and layout keys. getNativeUi and
 * getContainerView read them back, falling back to a "default" layout and a "default" placement. A
 * static list of activity classes can be set and then queried by class name. No-fill placeholders
 * come from FakeAdFactory, as they do in InterstitialLoader.
 */
package net.vallara.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.fake.FakeAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.ads.interstitialad.NativeInterstitial;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.AppContextHolder;
import net.vallara.loader.AdType;
import net.vallara.loader.BaseAdManager;

/**
 * 插屏广告管理类
 */
public class InterstitialManager extends BaseAdManager {
    private static final String TAG = "AcbInterstitialAdManager";
    private static final String DEFAULT_KEY = "default";
    private static InterstitialManager instance;
    private static Class[] activityClasses;


    /**
     * The outer key is the lower-cased placement and the inner key the lower-cased layout name;
     * both maps are plain HashMaps filled only by register.
     */
    private Map<String, Map<String, NativeInterstitial.UI.Config>> nativeUiMap = new HashMap<>();
    private Map<String, Map<String, ContainerView.Config>> containerViewMap = new HashMap<>();


    private InterstitialManager() {
        super(AdType.INTERSTITIAL);
    }

    /**
     * 获取插屏广告管理类对象
     *
     * @return 插屏广告管理类对象
     */
    public synchronized static InterstitialManager getInstance() {
        // Synchronized so only one instance is created, even when the first calls come from
        // several threads.
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    @Override
    @Exposed
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> ads) {
        List allAds = new ArrayList();
        Iterator iterator = ads.iterator();

        while (iterator.hasNext()) {
            AcbAd ad = (AcbAd) iterator.next();
            if (ad instanceof AcbInterstitialAd) {
                allAds.add((AcbInterstitialAd) ad);
                continue;
            }
            AcbInterstitialAd interstitialAd;
            if (ad instanceof AcbNativeExpressAd) {
                interstitialAd = new ExpressInterstitialAd(ad.getVendorConfig(), (AcbNativeExpressAd) ad);
            } else {
                if (!(ad instanceof AcbNativeAd)) {
                    continue;
                }
                interstitialAd = new NativeInterstitial.Ad(ad.getVendorConfig(), (AcbNativeAd) ad);
            }
            allAds.add(interstitialAd);
        }
        return allAds;
    }

    public ContainerView.Config getContainerView(@NonNull String placement, @NonNull String layoutName) {
        Map<String, ContainerView.Config> map = this.containerViewMap.get(placement.toLowerCase(Locale.ENGLISH));
        if (map == null) {
            // With no entry for the placement, the layout name is ignored and only the default
            // placement's default layout is tried. Example: placement "Main" with layout "Big",
            // and nothing registered for "main", returns default/default, or null if that is
            // missing too.
            return this.containerViewMap.get("default") == null ? null : this.containerViewMap.get("default").get("default");
        } else {
            // When the placement is known, an unregistered layout falls back to that placement's
            // "default" layout, not to the default placement. Example: "main"/"big" missing
            // returns "main"/"default", which may be null.
            return map.get(layoutName.toLowerCase(Locale.ENGLISH)) == null ? map.get("default") : map.get(layoutName.toLowerCase(Locale.ENGLISH));
        }
    }


    /**
     * no fill 产生的广告
     *
     * @param placement 广告位
     * @return 广告
     */
    @Override
    protected AcbAd createAd(String placement) {
        return new FakeAd(FakeAdFactory.create(placement));
    }


    public void register(@NonNull String placement, @NonNull String layoutName, NativeInterstitial.UI.Config ui, ContainerView.Config cvm) {
        Map<String, NativeInterstitial.UI.Config> nuimap = this.nativeUiMap.get(placement.toLowerCase(Locale.ENGLISH));
        if (nuimap == null) {
            nuimap = new HashMap<>();
            this.nativeUiMap.put(placement.toLowerCase(Locale.ENGLISH), nuimap);
        }

        // Keys are lower-cased with Locale.ENGLISH so lookups ignore case. Registering the same
        // placement and layout again replaces both configs.
        nuimap.put(layoutName.toLowerCase(Locale.ENGLISH), ui);
        Map<String, ContainerView.Config> cvmap = this.containerViewMap.get(placement.toLowerCase(Locale.ENGLISH));
        if (cvmap == null) {
            cvmap = new HashMap<>();
            this.containerViewMap.put(placement.toLowerCase(Locale.ENGLISH), cvmap);
        }

        cvmap.put(layoutName.toLowerCase(Locale.ENGLISH), cvm);
    }

    public void register(@NonNull String placement, NativeInterstitial.UI.Config ui, ContainerView.Config cvm) {
        // Registers under the "default" layout, which the getters use when a layout is not found.
        this.register(placement, "default", ui, cvm);
    }

    public void register(NativeInterstitial.UI.Config ui, ContainerView.Config cvm) {
        // Registers under the "default" placement, the last fallback for placements that have no
        // entry.
        this.register("default", ui, cvm);
    }

    public void setActivityClasses(Class... clss) {
        // Replaces the static class list, which every caller shares; the varargs array is stored
        // by reference.
        activityClasses = clss;
    }

    public NativeInterstitial.UI.Config getNativeUi(@NonNull String placement, @NonNull String layoutName) {
        Map<String, NativeInterstitial.UI.Config> nuimap = this.nativeUiMap.get(placement.toLowerCase(Locale.ENGLISH));
        if (nuimap == null) {
            return this.nativeUiMap.get("default") == null ? null : this.nativeUiMap.get("default").get("default");
        } else {
            // Uses the same fallback order as getContainerView.
            return nuimap.get(layoutName.toLowerCase(Locale.ENGLISH)) == null ? nuimap.get("default") : nuimap.get(layoutName.toLowerCase(Locale.ENGLISH));
        }
    }


    /**
     * 返回广告加载器
     *
     * @param adName 广告名称
     * @return 广告加载器
     */
    @Override
    public InterstitialLoader createLoader(String adName) {
        return new InterstitialLoader(adName);
    }

    /**
     * 设置当前activity
     *
     * @param activity 当前activity
     */
    @Deprecated
    public void setCurrentActivity(Activity activity) {
        AppContextHolder.getInstance().setCurrentActivity(activity);
    }

    /**
     * 获取当前Activity
     *
     * @return 当前Activity
     */
    @Deprecated
    public Activity getCurrentActivity() {
        return AppContextHolder.getInstance().getCurrentActivity();
    }

    /**
     * Matches by the fully qualified name from Class.getName(), and returns false until
     * setActivityClasses has been called.
     */
    public boolean containsActivityClass(String className) {
        if (activityClasses == null) {
            return false;
        } else {
            List clss = new ArrayList();
            Class[] classes = activityClasses;
            int count = classes.length;

            for (int index = 0; index < count; ++index) {
                Class cls = classes[index];
                clss.add(cls.getName());
            }

            return clss.contains(className);
        }
    }

}
