/*
 * Shows the page named by the EXTRA_URL extra in a full-screen in-app WebView with close, back and
 * forward controls. onCreate sets up the WebView and wires the buttons. The WebViewClient updates
 * the arrow visibility after each page and hands links with non-web schemes to other apps.
 * DownloadHandler sends download URLs to a custom tab and sets finishOnResume, so the activity
 * closes when the user comes back. The hardware back key and the back arrow both step back through
 * WebView history before leaving.
 */
package com.ad.adcaffe.adview.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.browser.customtabs.CustomTabsIntent;

import com.ad.adcaffe.network.NetworkConstants;

import net.vallara.ads.R;

/*
    This Activity is similar to Chrome Custom Tabs, meaning that a webpage is shown within our app,
    with close, back and forward buttons. Progress indication is not implemented.
 */
public class WebviewActivity extends Activity {
    /**
     * Callers put the page address under this key; onCreate reads it once and loads it.
     */
    public static final String EXTRA_URL = "extra.url";
    private WebView webView;
    private AppCompatImageView closeButton;

    private AppCompatImageView backButton;
    private AppCompatImageView forwardButton;

    /**
     * Becomes true only after a download has been launched in a custom tab; onResume then finishes
     * the activity.
     */
    private boolean finishOnResume = false;
    /**
     * Kept so that the DownloadHandler inner class can pass this activity as the Context for the
     * custom tab animations and launch.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        //close button
        closeButton = findViewById(R.id.webview_activity_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);

        //webview logic
        webView = findViewById(R.id.webview);
        // The client is set before loadUrl, so redirects on the first page already go through
        // shouldOverrideUrlLoading and the first onPageFinished updates the arrows.
        webView.setWebViewClient(webViewClient);
        WebSettings settings = this.webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources such as images;
            // the setting exists only from Lollipop, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Without this listener a download link inside the WebView would have no handler; here it
        // is sent to a custom tab.
        webView.setDownloadListener(new DownloadHandler());
        webView.loadUrl(url);

        backButton = findViewById(R.id.webview_activity_back_button);
        // Both arrows start INVISIBLE, which keeps their layout space unlike GONE, until
        // onPageFinished knows the history state.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history left, the back arrow closes the activity just like the close
                // button.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        forwardButton = findViewById(R.id.webview_activity_forward_button);
        forwardButton.setVisibility(View.INVISIBLE);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Recomputed after every finished page: after following one link the back arrow shows,
            // and after going back from it the forward arrow shows.
            if (WebviewActivity.this.webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }

            if (WebviewActivity.this.webView.canGoForward()) {
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.INVISIBLE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = view.getContext();
            try {
                String scheme = Uri.parse(url).getScheme();
                if (!TextUtils.isEmpty(scheme) && !scheme.equals("http") && !scheme.equals("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector makes the intent resolve by action,
                    // category and data alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // NEW_TASK is needed because the intent is started from the application
                    // context, which is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.getApplicationContext().startActivity(intent);
                    }
                    // The link is consumed even when no app resolves it, so the WebView never
                    // tries to load a scheme it cannot handle.
                    return true;
                }
            } catch (Throwable throwable) {
                // Parse or launch errors fall through to false, which leaves the URL to the
                // WebView.
                throwable.printStackTrace();
            }

            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks WebView history; only when there is none does the default
        // behaviour finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // finish when the user comes back after a download was handed over to a custom tab
        if (finishOnResume) {
            finish();
        }
        super.onResume();
    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Log.i(NetworkConstants.TAG, "url=" + url);
                Log.i(NetworkConstants.TAG, "userAgent=" + userAgent);
                Log.i(NetworkConstants.TAG, "contentDisposition=" + contentDisposition);
                Log.i(NetworkConstants.TAG, "mimetype=" + mimetype);
                Log.i(NetworkConstants.TAG, "contentLength=" + contentLength);
                Uri uri = Uri.parse(url);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);

                CustomTabsIntent customTabsIntent = builder.build();

                String packageName = CustomTabsHelper.getPackageName(activity);
                // When the helper gives no package, the intent is not pinned and the system
                // chooses which app handles the tab.
                if (packageName != null && packageName.length() > 0) {
                    customTabsIntent.intent.setPackage(packageName);
                }

                customTabsIntent.launchUrl(activity, uri);
                // Set only after launchUrl returns; if it throws, the flag stays false and the
                // activity stays open.
                finishOnResume = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(NetworkConstants.TAG, "download failed");
            }
        }
    }
}
