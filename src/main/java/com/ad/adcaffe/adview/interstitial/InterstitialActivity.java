/*
 * Hosts a full-screen interstitial ad whose view is handed over through the static currentView
 * field, which has to be set before the activity starts. onCreate links that view to this
 * activity, places it in the container and shows the preloaded ad; the close button reports the
 * dismissal and finishes. startCountdown, skipCountdown and showCloseButton work on the UI thread
 * to run a countdown that hides and later restores the close button. Lifecycle callbacks pause and
 * resume video. onDestroy releases the view and clears the static field, so the next ad must set
 * it again.
 */
package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.NetworkConstants;

import net.vallara.ads.R;

public class InterstitialActivity extends Activity {
    public Context activityContext;
    /**
     * Static handoff slot shared by the launching code, this activity and RedirectTimeoutHandler;
     * onDestroy sets it back to null.
     */
    public static InterstitialView currentView;
    private CountDownTimer countDownTimer;
    /**
     * dismissed keeps the break tracer from being reported twice; timerFinished is set only by
     * skipCountdown.
     */
    boolean dismissed;
    boolean timerFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        try {
            activityContext = this;
            if (currentView != null) {
                // Links the view to this activity; onDestroy removes the link with
                // setActivity(null).
                currentView.setActivity(this);
            } else {
                finish();
            }

            final FrameLayout layout_container = findViewById(R.id.container);



            // A markup ad with admtype 1 starts with the close button hidden; the ten-second
            // fallback in onResume, the countdown's onFinish or showCloseButton can reveal it
            // again.
            if (currentView.getAdDisplayed().isadm==1 && currentView.getAdDisplayed().admtype==1){
                currentView.getCloseButton().setVisibility(View.INVISIBLE);
            }else{
                currentView.getCloseButton().setVisibility(View.VISIBLE);
            }

            if (currentView != null) {
                currentView.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (currentView.getInterstitialAdListener() != null) {
                                currentView.getInterstitialAdListener().onDismiss(currentView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissAd();
                    }
                });

                // A view can have only one parent, so it is detached from any earlier container
                // before being added here.
                if (currentView.getParent() != null) {
                    ((ViewGroup) currentView.getParent()).removeView(currentView);
                }
                layout_container.addView(currentView);
                // The preloaded ad is shown only after the view is in the layout.
                currentView.showPreloadedAd(currentView.getmPlacementID());
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup closes the activity instead of leaving an empty screen.
            finish();
        }
    }

    /**
     * Reads the static currentView, not an activity instance, so it works without a reference to
     * the activity. It acts only on messages whose what is 0: it hides the spinner, shows the hint
     * and resets the click count to 0.
     */
    public static class RedirectTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            InterstitialView currentView = InterstitialActivity.currentView;
            if (currentView != null && msg.what == 0) {
                currentView.hideProgressSpinner();
                currentView.setRedirectHint("Failed to Redirect");
                currentView.setClickCount(0);
                Log.i(NetworkConstants.TAG, "Redirect Time out");
            }
        }
    }

    /**
     * The empty override swallows the back key, so the ad can only be left through the close
     * button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops onTick and onFinish from running against a view that is about to be
            // released.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (currentView != null) {
                currentView.release();
            }
            Log.i(NetworkConstants.TAG, "InterstitialActivity Destroy");
            currentView.setActivity(null);
            // Clearing the static field drops the reference to the view, and through the view to
            // this activity.
            currentView=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        try {
            // Only markup ads resume video on restart, while onStop pauses video for every ad.
            if(currentView.getAdDisplayed().isadm==1) {
                currentView.resumeVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // make sure the close button shows up after 10 seconds at the latest
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentView != null) {
                    if (currentView.getCloseButton().getVisibility() != View.VISIBLE) {
                        currentView.getCloseButton().setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 10000);
        super.onResume();
        Log.i(NetworkConstants.TAG, "Resume");
    }

    @Override
    protected void onStop() {
        try {
            if (currentView != null) {
                currentView.pauseVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
        Log.i(NetworkConstants.TAG, "InterstitialActivity Stop");
    }

    private void dismissAd() {
        try {
            if (currentView != null) {
                Ad adDisplayed = currentView.getAdDisplayed();
                // The break tracer is reported at most once, and only when the close comes before
                // skipCountdown marked the timer finished; finish runs either way.
                if (!timerFinished && !dismissed) {
                    dismissed = true;
                    currentView.getTracker().reportBreakTracer(adDisplayed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public void skipCountdown() {
        // Runs on the UI thread, where the timer was created and where its callbacks run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timerFinished = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    public void startCountdown(final long duration) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    currentView.getCloseButton().setVisibility(View.GONE);
                    currentView.getTimer_image().setVisibility(View.VISIBLE);
                    // Integer division truncates: a duration of 5000 shows 5, and a tick at 4999
                    // ms left shows 4.
                    currentView.getTimer_image().setText("" + (duration / 1000));
                    Log.i("adkit", "on timer start " + duration);
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        public void onTick(long millisUntilFinished) {
                            currentView.getTimer_image().setText("" + millisUntilFinished / 1000);
                        }

                        public void onFinish() {
                            Log.i("adkit", "on finish ");
                            currentView.getTimer_image().setVisibility(View.GONE);
                            // When the countdown ends the number is hidden and the close button
                            // becomes the way out.
                            currentView.getCloseButton().setVisibility(View.VISIBLE);
                        }

                    }.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    public void showCloseButton() {
        // Reveals the close button at once, on the UI thread, without touching any countdown that
        // is running.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    currentView.getCloseButton().setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }
}
