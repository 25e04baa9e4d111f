/*
 * Keeps a persisted queue of APK paths whose install screen failed to open, and retries them while
 * an ads session runs. Session start and end broadcasts are delivered on the executor handler,
 * which also runs retries and queue edits. Each retry removes the head of the queue, saves the
 * rest, tries the install, and schedules the next one two minutes later until the queue is empty.
 */
package com.ad.adcaffe.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.etl.AcbExecutors;

import org.json.JSONArray;
import org.json.JSONException;

public class InstallRetryReceiver extends BroadcastReceiver {
  private static final String PENDING_INSTALL_KEY = "FOREGROUND_APK_INSTALLER_START_INSTALL_ACTIVITY_FAILED_APKS";
  private static final int INSTALL_RETRY_DELAY_SECONDS = 2 * 60;
  private Runnable retryRunnable = null;

  /**
   * A null context leaves the receiver unregistered, so it never retries.
   */
  public InstallRetryReceiver(Context context) {
    if (null == context) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("net.acb.diverse.session.SESSION_START");
    intentFilter.addAction("net.acb.diverse.session.SESSION_END");
    context.registerReceiver(this, intentFilter, null, getMainHandler());
  }

  private void cancelRetry() {
    if (null == retryRunnable) {
      return;
    }
    Handler handler = getMainHandler();
    handler.removeCallbacks(retryRunnable);
    retryRunnable = null;
  }

  private void scheduleRetry(final Context context) {
    List<String> pendingApks = loadFailedApks();
    if (pendingApks.isEmpty()) {
      return;
    }

    // At most one retry is pending; a repeated session start replaces the timer instead of adding
    // another.
    cancelRetry();

    retryRunnable = new Runnable() {
      @Override
      public void run() {
        List<String> pendingApks = loadFailedApks();
        if (pendingApks.isEmpty()) {
          return;
        }

        // The path is removed and saved before installing, so each path is tried only once here.
        String apkPath = pendingApks.remove(0);
        saveFailedApks(pendingApks);

        ApkInstallUtils.installApk(context, apkPath, false);

        scheduleRetry(context);
      }
    };

    Handler handler = getMainHandler();
    handler.postDelayed(retryRunnable, INSTALL_RETRY_DELAY_SECONDS * 1000);
  }

  private void saveFailedApks(List<String> apkPaths) {
    JsonArray jsonArray = new JsonArray();
    for (String apk : apkPaths) {
      jsonArray.add(apk);
    }

    // Written as a JSON array string.
    AcbCounterStore.getInstance().putString(PENDING_INSTALL_KEY, jsonArray.toString());
  }

  private List<String> loadFailedApks() {
    // An absent value or unparsable JSON reads as an empty list.
    String jsonStr = AcbCounterStore.getInstance().getString(PENDING_INSTALL_KEY, "[]");
    try {
      JSONArray jsonArray = new JSONArray(jsonStr);
      List<String> apks = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        apks.add(jsonArray.getString(i));
      }
      return apks;
    } catch (JSONException e) {
      return new ArrayList<>();
    }
  }

  private Handler getMainHandler() {
    return AcbExecutors.getInstance().getHandler();
  }

  public void addFailedApk(final String apkPath) {
    if (TextUtils.isEmpty(apkPath)) {
      return;
    }

    Handler handler = getMainHandler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        List<String> pendingAps = loadFailedApks();
        pendingAps.add(apkPath);
        saveFailedApks(pendingAps);
      }
    });
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (TextUtils.equals(intent.getAction(), "net.acb.diverse.session.SESSION_START")) {
      scheduleRetry(context);
    } else if (TextUtils.equals(intent.getAction(), "net.acb.diverse.session.SESSION_END")) {
      cancelRetry();
    }
  }
}
