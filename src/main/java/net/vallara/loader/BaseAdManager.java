package net.vallara.loader;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AdsContext;
import net.vallara.goldeneye.config.ConfigChangeListener;

/**
 * Base of the per-type managers: the placements the app activated (addPlacements), their loaders
 * (getLoader), preloading, and the filter that turns loaded ads into the type's ads. Placements are
 * reread when the config changes.
 */
public abstract class BaseAdManager {

    private static final List<BaseAdManager> managers = new CopyOnWriteArrayList<>();

    private final PlacementRegistry registry;

    protected BaseAdManager(AdType adType) {
        registry = new PlacementRegistry(adType);
        RemoteConfigManager.addListener(new ConfigChangeListener() {
            @Override
            public void onChanged() {
                registry.reloadConfigs();
            }
        });
        managers.add(this);
    }

    /** Keeps only the ads of the manager's type, wrapping those that can serve as one. */
    protected abstract <T extends AcbAd> List<T> filterAds(List<AcbAd> ads);

    /** A placeholder ad of the manager's type. */
    protected abstract AcbAd createAd(String placement);

    public abstract AdLoader createLoader(String placement);

    public void addPlacements(String... placements) {
        registry.addPlacements(placements);
    }

    /** The loader of an activated placement that the config has, else null. */
    public PlacementLoader getLoader(Context context, String placement) {
        return registry.getLoader(context, placement);
    }

    /** Loads ads of the placement into its cache until it holds count of them. */
    public void preload(int count, String placement) {
        PlacementLoader loader = getLoader(AdsContext.getContext(), placement);
        if (loader != null) {
            loader.preload(count);
        }
    }

    /** Tells every manager's placements that the activity is in front. */
    public static void notifyActivity(Activity activity) {
        for (BaseAdManager manager : managers) {
            manager.registry.notifyActivity(activity);
        }
    }

    /** Releases the cached ads of every placement of every manager. */
    public static void clearAllCaches() {
        for (BaseAdManager manager : managers) {
            manager.registry.clearCaches();
        }
    }
}
