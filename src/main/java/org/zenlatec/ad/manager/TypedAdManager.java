/*
 * Generic layer shared by the typed ad managers. It keeps a per-placement list of loaded ads and
 * answers readiness from that list. It blocks shows until activation and sends callbacks to a
 * Unity object whose name each subclass supplies. Calls with several values join them into one
 * comma-separated string.
 */
package org.zenlatec.ad.manager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAd;

import org.zenlatec.ads.AdException;

public abstract class TypedAdManager<T extends AcbAd> extends AdManagerBase {
    public static final String ON_AD_LOAD_RECEIVED = "OnAdLoadReceived";
    public static final String ON_AD_DISPLAYED = "OnAdDisplayed";
    public static final String ON_AD_CLICKED = "OnAdClicked";
    public static final String ON_AD_CLOSED = "OnAdClosed";
    public static final String ON_AD_FAILED = "OnAdFailed";
    public static final String ON_AD_LOAD_FAILED = "OnAdLoadFailed";

    /**
     * Delay subclasses wait before releasing a shown or failed ad.
     */
    protected static final int RELEASE_DELAY_MS = 1000;
    /**
     * Delay subclasses wait before a deferred preload.
     */
    protected static final int PRELOAD_DELAY_MS = 6000;


    /**
     * Keyed by placement; each list holds loaded ads in arrival order, oldest at index 0.
     */
    protected Map<String, List<T>> adsByPlacement = new HashMap<>();

    /**
     * Puts the delimiter after every element except the last; e.g. join(",", "home", "3", "msg")
     * gives "home,3,msg", and a null or empty array gives "".
     */
    public static String join(String delimiter, String... params) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; params != null && i < params.length - 1; i++) {
            sb.append(params[i]);
            sb.append(delimiter);
        }

        if (params != null && params.length > 0) {
            sb.append(params[params.length - 1]);
        }

        return sb.toString();
    }


    protected List<T> getAdList(String placement) {
        // Creates the list on first request so callers can append or read without a null check.
        if (adsByPlacement.containsKey(placement) == false) {
            adsByPlacement.put(placement, new ArrayList<>());
        }

        return adsByPlacement.get(placement);
    }

    protected void checkActivated() {
        if (hasActivated() == false) {
            throw new AdException("RewardAd.activate(activity) should be invoked at the beginning");
        }
    }

    protected void sendUnityMessage(String method, String placement) {
        // UnitySendMessage takes an object name, a method name and a single string argument, so
        // several values must go through join.
        UnityPlayer.UnitySendMessage(getUnityObjectName(), method, placement);
    }

    protected void sendUnityMessages(String method, String... placements) {
        String params = join(",", placements);
        UnityPlayer.UnitySendMessage(getUnityObjectName(), method, params);
    }

    protected abstract String getUnityObjectName();

    @Override
    public boolean isReady(String placement) {
        // Before activation every placement reads as not ready, even when ads are queued.
        if (hasActivated() == false) {
            return false;
        }

        // Checks the map directly, so asking about an unknown placement does not create an entry
        // for it.
        if (adsByPlacement.containsKey(placement) && adsByPlacement.get(placement).isEmpty() == false) {
            return true;
        } else {
            return false;
        }
    }

}
