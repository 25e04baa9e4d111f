package net.vallara;

import android.app.Activity;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;

/**
 * The app-wide state of the ad core: the current and top activity (the one holder every caller
 * reads), debug switches, the load limits and the config as JSON.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile WeakReference<Activity> topActivity = new WeakReference<>(null);

    private int loadIntervalMs;
    private int maxLoads = Integer.MAX_VALUE;
    /** The loads accepted within the last interval, oldest first. */
    private final ArrayDeque<LoadStart> loadStarts = new ArrayDeque<>();

    private static final class LoadStart {
        final long time;
        final AdLoader loader;

        LoadStart(long time, AdLoader loader) {
            this.time = time;
            this.loader = loader;
        }
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The activity set on top (for example one that hosts an express ad), else the current one. */
    public Activity getTopActivity() {
        Activity top = topActivity.get();
        return top != null ? top : getCurrentActivity();
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    /** Debug switches (all_no_fill, all_fake, fake_when_no_fill): none is on in a release run. */
    public boolean isSwitchOn(String name) {
        return false;
    }

    /** No consent flow feeds the ad core, so personal data stays out of its events. */
    public boolean isGdprEnabled() {
        return false;
    }

    /** The config in force, as JSON. */
    public String getConfigJson() {
        return new Gson().toJson(RemoteConfigManager.getMap());
    }

    /** New limits start a new count. */
    public synchronized void setLoadLimits(int intervalMs, int count) {
        loadIntervalMs = intervalMs;
        maxLoads = count;
        loadStarts.clear();
    }

    /**
     * Lets a load start if fewer than the limit's count started within its interval; a refused
     * load is told through its callback.
     */
    public boolean tryStartLoad(final AdLoader loader, int count, final AdLoader.LoadCallback callback) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            while (!loadStarts.isEmpty() && now - loadStarts.peekFirst().time >= loadIntervalMs) {
                loadStarts.pollFirst();
            }
            if (loadStarts.size() < maxLoads) {
                loadStarts.addLast(new LoadStart(now, loader));
                return true;
            }
        }
        if (callback != null) {
            AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdsFailed(loader, AcbError.create(AcbError.LOAD_LIMITED));
                }
            });
        }
        return false;
    }

    /** A cancelled load no longer counts against the limit. */
    public synchronized void releaseLoader(AdLoader loader) {
        for (Iterator<LoadStart> it = loadStarts.iterator(); it.hasNext(); ) {
            if (it.next().loader == loader) {
                it.remove();
            }
        }
    }
}
