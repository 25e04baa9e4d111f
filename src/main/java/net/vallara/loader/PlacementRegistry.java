/*
 * Tracks the placements of one ad type and the PlacementLoader for each. activePlacements lists
 * the product names in use, placements caches each AcbPlacementEntry built from
 * RemoteConfigManager, and loaders maps names to live loaders. getLoader returns a loader only for
 * an active product and creates it on first use. addPlacements activates names and eagerly creates
 * loaders for enabled ones, and removePlacements deactivates and stops them. reloadConfigs
 * rebuilds entries from remote config and then refreshes the loaders; every method that changes
 * state is synchronized on this instance.
 */
package net.vallara.loader;

import android.app.Activity;
import android.content.Context;

import androidx.core.os.TraceCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AdsContext;
import net.vallara.core.loader.util.PlacementUtils;

public class PlacementRegistry {
    private HashMap<String, PlacementLoader> loaders;
    private HashMap<String, AcbPlacementEntry> placements;
    private String adGroup;
    private String adType;
    /**
     * Holds the names added by addPlacements, in order and without duplicates; loaders are handed
     * out only for names in this list.
     */
    private CopyOnWriteArrayList<String> activePlacements;

    public PlacementRegistry(AdType adType) {
        this.loaders = new HashMap();
        this.placements = new HashMap();
        this.activePlacements = new CopyOnWriteArrayList();
        this.adType = adType.getType();
        this.adGroup = adType.getGroup();
    }

    /**
     * 获取广告位配置
     *
     * @param product 广告产品名称
     * @return 广告位配置或者null
     */
    private synchronized AcbPlacementEntry loadPlacement(String product) {
        if (product == null) {
            return null;
        } else if (this.placements.get(product) != null) {
            return this.placements.get(product);
        }

        Map config = RemoteConfigManager.getMap(this.adType, product);
        AcbPlacementEntry entry = AcbPlacementEntry.create(this.adGroup, product, config);
        if (entry != null) {
            this.placements.put(product, entry);
        }

        return entry;
    }

    /**
     * 获取广告加载器
     *
     * @param context   上下文
     * @param placement 广告位配置
     * @return 加载器或者null
     */
    private synchronized PlacementLoader getOrCreateLoader(Context context, AcbPlacementEntry placement) {
        if (placement == null) {
            return null;
        }

        // An inactive placement gets no loader, even if one is still stored in loaders.
        if (!this.activePlacements.contains(placement.getName())) {
            return null;
        }

        // Loaders are keyed by the entry's name, the same key removeLoader uses.
        PlacementLoader registry = this.loaders.get(placement.getName());
        if (registry != null) {
            return registry;
        } else {
            registry = new PlacementLoader(context, placement, this);
            this.loaders.put(placement.getName(), registry);
            return registry;
        }
    }


    private boolean isPlacementEnabled(String product) {
        Context context = AdsContext.getContext();
        String scope = PlacementUtils.lookupSetting(context, product);
        // With no per-product setting, a remote default scope decides, and "session" or "app",
        // ignoring case, enables the product.
        if (scope == null) {
            String defaultScope = RemoteConfigManager.getStringOr("", new String[0]);
            return "session".equalsIgnoreCase(defaultScope) || "app".equalsIgnoreCase(defaultScope);
        } else {
            // A per-product setting takes precedence over the remote default.
            return PlacementUtils.isSessionScope(scope);
        }
    }

    /**
     * 刷新广告加载器
     */
    private synchronized void refreshLoaders() {
        Iterator iterator = this.activePlacements.iterator();

        while (iterator.hasNext()) {
            String product = (String) iterator.next();
            // Existing loaders get the freshly loaded entry, and active names without a loader get
            // one only if enabled.
            if (this.loaders.containsKey(product)) {
                AcbPlacementEntry placement = this.loadPlacement(product);
                PlacementLoader registry = this.loaders.get(product);
                if (registry != null) {
                    registry.updateEntry(placement);
                }
            } else if (this.isPlacementEnabled(product)) {
                AcbPlacementEntry placement = this.loadPlacement(product);
                this.getOrCreateLoader(AdsContext.getContext(), placement);
            }
        }
    }

    /**
     * 获取广告加载器
     *
     * @param context  上下文
     * @param product product
     * @return 加载器
     */
    public PlacementLoader getLoader(Context context, String product) {
        // Returns null for a null name, a product with no config, or a product not added through
        // addPlacements.
        AcbPlacementEntry placement = this.loadPlacement(product);
        return this.getOrCreateLoader(context, placement);
    }

    /**
     * 通知广告加载器
     *
     * @param activity 回应的activity
     */
    public synchronized void notifyActivity(Activity activity) {
        Collection<PlacementLoader> loaders = this.loaders.values();
        Iterator<PlacementLoader> iterator = loaders.iterator();

        while (iterator.hasNext()) {
            PlacementLoader registry = iterator.next();
            // Forwards the activity to every loader in the map, including stopped ones not yet
            // removed.
            registry.onActivity(activity);
        }

    }

    synchronized void clearCaches() {
        for (PlacementLoader loader : this.loaders.values()) {
            loader.clearCache();
        }
    }

    synchronized void removeLoader(PlacementLoader loader) {
        // Removes by the entry name, so that name must match the key the loader was stored under.
        this.loaders.remove(loader.getEntry().getName());
    }

    /**
     * 增加广告位
     *
     * @param placements 广告产品名称
     */
    public synchronized void addPlacements(String... placements) {
        try {
            // The trace section takes the class's simple name, and the inner finally ends it even
            // when a product fails.
            TraceCompat.beginSection("" + this.getClass().getSimpleName());
            try {
                if (placements != null && placements.length > 0) {
                    int count = placements.length;

                    for (int index = 0; index < count; ++index) {
                        String product = placements[index];
                        // Duplicates are skipped. A loader is created now only for enabled
                        // products; others get one later through getLoader.
                        if (!this.activePlacements.contains(product)) {
                            this.activePlacements.add(product);
                            if (!this.loaders.containsKey(product) && this.isPlacementEnabled(product)) {
                                AcbPlacementEntry placement = this.loadPlacement(product);
                                this.getOrCreateLoader(AdsContext.getContext(), placement);
                            }
                        }
                    }
                }
            } finally {
                TraceCompat.endSection();
            }
        } catch (Exception e) {
            // 增加广告位时的异常被忽略
        }
    }

    /**
     * 广告产品列表
     *
     * @return 广告产品名称列表
     */
    public synchronized String[] getPlacements() {
        // Returns a copy, so callers cannot change the active list.
        ArrayList copy = new ArrayList(this.activePlacements);
        return (String[]) copy.toArray(new String[copy.size()]);
    }

    /**
     * 重新加载配置
     */
    public synchronized void reloadConfigs() {
        Iterator<Map.Entry<String, AcbPlacementEntry>> iterator = this.placements.entrySet().iterator();
        while (iterator.hasNext()) {
            String product = iterator.next().getKey();
            Map config = RemoteConfigManager.getMap(this.adType, product);
            AcbPlacementEntry found = AcbPlacementEntry.create(this.adGroup, product, config);
            if (found != null) {
                this.placements.put(product, found);
            } else {
                // Entries whose config now yields null are dropped through the iterator, which
                // avoids changing the map while iterating over it.
                iterator.remove();
            }
        }

        // Runs after the cache rebuild so the loaders pick up the new entries.
        this.refreshLoaders();
    }

    /**
     * 删除广告位
     *
     * @param placements 广告位名称
     */
    public synchronized void removePlacements(String... placements) {
        if (placements != null && placements.length > 0) {
            int count = placements.length;

            for (int index = 0; index < count; ++index) {
                String product = placements[index];
                if (this.activePlacements.contains(product)) {
                    this.activePlacements.remove(product);
                    if (this.loaders.containsKey(product)) {
                        // The loader is stopped but stays in loaders until removeLoader is called;
                        // getLoader still returns null because the name is inactive.
                        this.loaders.get(product).stop();
                    }
                }
            }
        }

    }
}
