/*
 * Hosts the Unity player full screen and lays a privacy, loading and splash overlay over it.
 * onCreate creates the UnityPlayer and adds the overlay. It then either starts the splash path at
 * once (saved agreement or allowUnityStart) or shows the privacy dialog. Agreeing saves the choice
 * to SharedPreferences and may request runtime permissions; the permission result resumes the same
 * path. That path shows a splash ad through SplashAdPresenter, passes its display and finish on to
 * the registered privacy listeners and activates ads. Lifecycle, input and memory callbacks are
 * forwarded to the UnityPlayer.
 */
package org.zenlatec;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.commons.utils.IrgPreferenceHelper;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.zenlatec.ads.AdManagers;
import org.zenlatec.ads.SplashAdPresenter;
import org.zenlatec.analytics.Analytics;
import org.zenlatec.device.UserJudeUtils;
import org.zenlatec.res.R;
import org.zenlatec.support.UnityHttpSupport;
import org.zenlatec.ui.PrivacyViewLayout;

/**
 * unityPlayer is created in onCreate, and every forwarded callback dereferences it, so none of
 * them may run before onCreate.
 */
public class AlexUnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public final static String PRIVACY_PREFS_NAME = "PrivacySharedPreferences";
    public static final String TAG = AlexUnityPlayerActivity.class.getSimpleName();
    /**
     * Set in onCreate to the most recently created activity; onDestroy does not clear it.
     */
    public static AlexUnityPlayerActivity instance;
    /**
     * When true, onCreate skips the privacy dialog even if no agreement was saved, and
     * onRequestPermissionsResult always continues to the splash.
     */
    public static boolean allowUnityStart = true;
    /**
     * Checked only after the dialog is skipped: when true, onCreate goes straight to the splash
     * without asking for permissions.
     */
    public static boolean skipPrivacyCheck = true; // default is skip this.
    public static boolean debugMode = false;
    protected UnityPlayer unityPlayer;
    private static final String PERMISSION_PREF_KEY = "pref_request_permission";
    private Handler mainHandler;
    private SplashAdPresenter privacyHelper;

    private PrivacyViewLayout privacyView;
    private FrameLayout privacyRoot;
    private FrameLayout loadView;

    /**
     * Receives the splash container on display and the finish signal; addPrivacyListener rejects
     * duplicates.
     */
    private List<SplashAdPresenter.SplashCallback> privacyListeners = new ArrayList<>();
    private boolean privacyAgreed = false;
    private Toast forceAgreeToast;

    /**
     * Both flags live in the same preferences file and read false until they are written.
     */
    public static boolean hasAgreedPrivacy(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(PRIVACY_PREFS_NAME,
                Context.MODE_PRIVATE);
        return sharedPre.getBoolean("agreePrivacy", false);
    }

    public static boolean hasRequestedPermissions(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(PRIVACY_PREFS_NAME,
                Context.MODE_PRIVATE);
        return sharedPre.getBoolean("hasRequestPermissions", false);
    }

    /**
     * Returns true only when a request was issued, so callers wait for onRequestPermissionsResult;
     * false (all granted, or API below 23) means go on now.
     */
    private boolean requestRuntimePermissions() {

        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (Build.VERSION.SDK_INT >= 23) {
            boolean shouldRequest=true;
            // shouldRequest ends true only when every permission is already granted; one missing
            // permission clears it and leads to the request below.
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    shouldRequest=false;
                }
            }
            if(shouldRequest)
                return false;
            // One request for all of them, so the result arrives once.
            requestPermissions(permissions, 101);
            // onRequestPermissionsResult does not check request code 101; it reacts to any result.
            return true;
        }
        return false;
    }

    /**
     * Shows the overlay root but hides the dialog inside it, leaving the loading and splash areas
     * to show.
     */
    private void showPrivacyPage() {
        Analytics.logEvent("PrivacyPage_Show");
        privacyRoot.setVisibility(View.VISIBLE);
        privacyView.setVisibility(View.GONE);
    }

    private void setupPrivacyViews() {
        // Inflated without a parent and added with addContentView, so it stacks above the
        // UnityPlayer set as content; the lookups below need this layout to hold the privacy, load
        // and splash-container ids.
        this.privacyRoot = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_unity_support_layout, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(this.privacyRoot, params);


        this.privacyView = this.privacyRoot.findViewById(R.id.privacy_view_root);
        this.loadView = this.privacyRoot.findViewById(R.id.unity_load_view_root);
        // Hidden at first; the layout-change listener in onCreate reveals it.
        this.loadView.setVisibility(View.INVISIBLE);
    }

    // Whether the window has a display cutout
    private boolean hasDisplayCutout() {
        return Build.VERSION.SDK_INT >= 28 && getWindow().getDecorView().getRootWindowInsets() != null
                && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
    }

    /**
     * Called from onCreate, the agree click and the permission result; each call builds a new
     * SplashAdPresenter and replaces privacyHelper.
     */
    private void showPrivacyPageFromStart() {
        showPrivacyPage();
        // The splash ad shows in its own container over the loading cover; its end or display
        // is handed on to the privacy listeners.
        privacyHelper = new SplashAdPresenter(this, privacyRoot.findViewById(R.id.splash_ad_container));
        privacyHelper.showSplashAd(new SplashAdPresenter.SplashCallback() {
            @Override
            public void onFinish() {
                notifyPrivacyListeners();
            }

            @Override
            public void onDisplay(ViewGroup container) {
                addPrivacyViews(container);
            }
        });
    }


    // override unity start arguments
    protected String resolveLaunchArg(String text) {
        // By default passes the intent's unity extra through unchanged; a subclass can rewrite it
        // before the UnityPlayer is created.
        return text;
    }

    public void notifyPrivacyListeners() {
        // Iterates over a copy so a listener can remove itself in onFinish without a
        // ConcurrentModificationException.
        List<SplashAdPresenter.SplashCallback> listeners = new ArrayList<>(this.privacyListeners);
        for (SplashAdPresenter.SplashCallback callback : listeners) {
            callback.onFinish();
        }
    }

    public void addPrivacyViews(ViewGroup root) {
        // Unlike notifyPrivacyListeners, this loops over the live list, so a listener must not add
        // or remove listeners inside onDisplay.
        for (SplashAdPresenter.SplashCallback callback : this.privacyListeners) {
            callback.onDisplay(root);
        }
    }

    public void addPrivacyListener(SplashAdPresenter.SplashCallback privacyListener) {
        // Adding the same callback twice is ignored, so it is notified once per event.
        if (!this.privacyListeners.contains(privacyListener)) {
            this.privacyListeners.add(privacyListener);
        }
    }

    public void removePrivacyListener(SplashAdPresenter.SplashCallback privacyListener) {
        this.privacyListeners.remove(privacyListener);
    }

    public void saveAgreedPrivacy() {
        SharedPreferences.Editor editor = getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the agreement is stored before permissions or the splash
        // start.
        editor.putBoolean("agreePrivacy", true).commit();
    }

    public void saveRequestedPermissions() {
        SharedPreferences.Editor editor = getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("hasRequestPermissions", true).commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity; other key events take the normal dispatch
        // path to onKeyDown and onKeyUp, which also forward them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    public void hidePrivacyPage() {
        // Posted to the main looper so it can be called from any thread.
        mainHandler.post(() -> privacyRoot.setVisibility(View.GONE));
    }

    /**
     * Shows the dialog with the loading view hidden and wires its disagree and agree buttons.
     */
    protected void showPrivacyLayer() {
        privacyRoot.setVisibility(View.VISIBLE);

        loadView.setVisibility(View.INVISIBLE);
        privacyView.setVisibility(View.VISIBLE);
        privacyView.setButtonListeners(v -> onButtonDisagreeClick(v),
                v -> onButtonAgreeClick(v));
    }

    public void onButtonAgreeClick(View v) {
        Analytics.logEvent("PrivacyPage_Confirm");
        privacyAgreed = true;
        saveAgreedPrivacy();
        showPrivacyPage();
        // Continues to the splash when permissions were asked before or no request was needed;
        // otherwise onRequestPermissionsResult continues after the system dialog.
        if (hasRequestedPermissions(this) || !requestRuntimePermissions()) {
            showPrivacyPageFromStart();

            AdManagers.getInstance().activateAds(this);
        }
    }

    public void onButtonDisagreeClick(View v) {
        Analytics.logEvent("PrivacyPage_Cancel");
        // Ends the whole process with status -2.
        System.exit(-2);
    }

    /**
     * Alternative disagree handler that keeps the app open and shows a long, centered toast,
     * cancelling any earlier one first.
     */
    public void onButtonDisagreeClick_v0(View v) {
        Analytics.logEvent("PrivacyPage_Cancel");
        if (forceAgreeToast != null) {
            forceAgreeToast.cancel();
        }
        forceAgreeToast = Toast.makeText(this, R.string.privacy_force_agree_text, Toast.LENGTH_LONG);
        try {
            // Centering relies on the toast's default view having a message TextView; any failure
            // is caught and the toast still shows, uncentered.
            View view = forceAgreeToast.getView();
            TextView tvMessage = view.findViewById(android.R.id.message);
            tvMessage.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        forceAgreeToast.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        // Stores the first-open time only when none is saved yet (a value of zero or less).
        if (UserJudeUtils.getFirstOpenTime() <= 0) {
            IrgPreferenceHelper.create(this, UserJudeUtils.PREF_NAME).putLong(UserJudeUtils.FIRST_OPEN_TIME_PREF_KEY,
                    System.currentTimeMillis());
        }

        // The rewritten launch argument is written back into the intent before the UnityPlayer is
        // created.
        String cmdLine = resolveLaunchArg(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        unityPlayer = new UnityPlayer(this, this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        unityPlayer.addOnLayoutChangeListener((view,
                                               left,
                                               top,
                                               right,
                                               bottom,
                                               oldLeft,
                                               oldTop,
                                               oldRight,
                                               oldBottom) -> {

            // Shows the loading view when the bottom edge stays or grows after a nonzero earlier
            // layout. For example, 0→1920 does nothing because oldBottom is 0, 1920→1920 shows it,
            // and 1920→1200 does not.
            if (oldBottom <= bottom && oldBottom != 0) {
                loadView.setVisibility(View.VISIBLE);
            }
            Log.d(TAG,
                    "onLayoutChange:" + view +
                            String.format(
                                    "%d,%d,%d,%d,%d,%d,%d,%d",
                                    left,
                                    top,
                                    right,
                                    bottom,
                                    oldLeft,
                                    oldTop,
                                    oldRight,
                                    oldBottom
                            ));
        });

        // Used by hidePrivacyPage to post work to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // 初始化隐私相关UI界面
        setupPrivacyViews();

        // Since allowUnityStart starts true, the dialog shows only when that flag is set to false
        // and no agreement is saved.
        if (hasAgreedPrivacy(this) || allowUnityStart) {
            privacyView.setVisibility(View.GONE);
            // If a request is issued here, the splash and ad activation wait for
            // onRequestPermissionsResult, and only an event is logged.
            if (skipPrivacyCheck || hasRequestedPermissions(this) || !requestRuntimePermissions()) {
                showPrivacyPageFromStart();

                AdManagers.getInstance().activateAds(this);
            } else {
                Analytics.logEvent("requestPermission");
            }
        } else {
            showPrivacyLayer();
        }

        // Handed to UnityHttpSupport after the overlay is set up; onDestroy releases it.
        UnityHttpSupport.instance.setUnityPlayer(unityPlayer);
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before super.onDestroy, and only then released from
        // UnityHttpSupport.
        this.unityPlayer.destroy();
        super.onDestroy();
        UnityHttpSupport.instance.releaseUnityPlayer();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return unityPlayer.injectEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent keyEvent) {
        return unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode,
                           KeyEvent keyEvent) {
        return unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so getIntent returns the new intent by the time Unity receives it.
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unityPlayer.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result, granted or denied, marks permissions as requested, so later
        // hasRequestedPermissions checks skip the request.
        saveRequestedPermissions();
        // Repeats the onCreate decision: continue to the splash and ads, or show the dialog.
        if (hasAgreedPrivacy(this) || allowUnityStart) {
            showPrivacyPageFromStart();

            AdManagers.getInstance().activateAds(this);
        } else {
            showPrivacyLayer();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        return unityPlayer.injectEvent(touchEvent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Check if level equals TRIM_MEMORY_RUNNING_CRITICAL
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            // Only the critical level is passed on as lowMemory; other trim levels reach only the
            // superclass.
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onUnityPlayerQuitted() {

    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the activity moves its task to the back instead of finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }
}
