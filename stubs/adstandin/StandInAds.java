/*
 * Shared part of the ad-network SDK stand-ins (Baidu com.baidu.mobads.sdk.api, GDT com.qq.e): the
 * ad network's fill decision and the plain ad creative they all show. An SDK fills a placement only
 * after its app was registered with a non-empty app id and when the placement id is a number, as
 * the networks' ids are; any other request ends in the SDK's no-fill or error callback. Callbacks
 * arrive on the main thread, as the real SDKs deliver them.
 */
package adstandin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInAds {
    /** How long a stand-in video plays before it counts as watched. */
    public static final long VIDEO_MS = 5000;
    /** How long a splash stays before it closes by itself. */
    public static final long SPLASH_MS = 5000;
    /** Tag of the close (or skip) control inside every creative. */
    public static final String CLOSE_TAG = "close";
    /** Tag of every creative's panel (its click area). */
    public static final String AD_TAG = "ad";

    private static final Map<String, String> appIds = new ConcurrentHashMap<>();

    private StandInAds() {
    }

    /** Registers the app with one network, as the SDK's init call does. */
    public static void register(String network, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            appIds.put(network, appId);
        }
    }

    public static boolean isRegistered(String network) {
        return appIds.containsKey(network);
    }

    /** Null when the network fills the placement, else the reason it does not. */
    public static String refusal(String network, String placementId) {
        if (!isRegistered(network)) {
            return "sdk not initialized";
        }
        if (placementId == null || !placementId.matches("\\d+")) {
            return "no ad for placement " + placementId;
        }
        return null;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /**
     * The creative: the ad text on a solid panel (tagged AD_TAG), which is the click area, and a
     * close control (tagged CLOSE_TAG) labelled closeLabel.
     */
    public static FrameLayout creative(Context context, String text, String closeLabel,
                                       View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        panel.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        panel.setTag(AD_TAG);
        panel.setOnClickListener(onClick);
        Button close = new Button(context);
        close.setText(closeLabel);
        close.setTag(CLOSE_TAG);
        close.setOnClickListener(onClose);
        panel.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return panel;
    }

    /** Puts a full-screen creative over the activity's content. */
    public static void overlay(Activity activity, View view) {
        activity.addContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs onShown once, when the view is on screen (attached to a window). */
    public static void whenShown(View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
