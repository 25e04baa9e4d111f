/*
 * Shared base for the ad managers. init stores the Application and builds a main-looper Handler.
 * activate(Activity) starts the SDK and sets the flag that subclasses check before showing.
 * show(String) forwards a placement to the abstract show with the Unity player activity.
 */
package org.zenlatec.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.vallara.AcbSdk;

import org.zenlatec.AlexUnityPlayerActivity;

public abstract class AdManagerBase
{
    protected Activity defaultActivity;
    protected Application application;
    protected Handler handler;
    /**
     * Set to true only by activate(Activity); activate(String) never changes it.
     */
    private boolean activated = false;

    // activate the AdCenter, must be the first operation
    public void activate(Activity activity) {
        AcbSdk.getInstance().activate(activity);
        activated = true;
    }

    public void activate(String placement)
    {
        Log.d(getTag(), "activate placement:" + placement);
    }

    public String getTag()
    {
        return this.getClass().getSimpleName();
    }

    public boolean hasActivated()
    {
        return activated;
    }

    public void init(Application application)
    {
        this.application = application;
        // handler stays null until this runs, so init must come before any subclass call that
        // posts to it.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public abstract boolean isReady(String placement);
    public abstract void preload(String placement);

    public void setDefaultActivity(Activity activity)
    {
        // A second call only logs a warning; the new activity still replaces the old one.
        if(this.defaultActivity != null)
        {
            Log.w(getTag(), "defaultActivity has been set");
        }

        this.defaultActivity = activity;
    }

    public abstract void show(Activity activity, String placement, String tag, boolean logEvent);

    public void show(String placement) {
        Log.d(getTag(), "show:" + placement);

        // Takes the static Unity player activity, not defaultActivity, and always passes a fixed
        // tag with logEvent false.
        Activity activity = AlexUnityPlayerActivity.instance;
        show(activity, placement, "inter-game,", false);
    }

}
