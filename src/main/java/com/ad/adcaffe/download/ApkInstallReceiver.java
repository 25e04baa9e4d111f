/*
 * Waits for one DownloadManager download to finish, then starts installing the APK and watches for
 * the resulting package install. DownloadAppManager registers one instance per download id, and
 * the instance unregisters itself after the first completion broadcast for that id. The static
 * installApk is also called directly when the APK already exists. installReceivers holds at most
 * one package-added receiver per package name.
 */
package com.ad.adcaffe.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.EtlParamsUtils;

public class ApkInstallReceiver extends BroadcastReceiver {
  private final static String TAG = "InstallReceiver";
  /**
   * Registering again for a package replaces and unregisters the earlier receiver, so they do not
   * accumulate.
   */
  private static final Map<String, PackageAddedReceiver> installReceivers = new ConcurrentHashMap<>();
  private final long downloadId;
  private final String downloadUrl;
  private final String placementId;
  private final String apkPath;
  private final AcbAdRequest adRequest;
  private final int index;

  public ApkInstallReceiver(
      long downloadId, String downloadUrl, String placementId, AcbAdRequest adRequest, int adIndex,
      String apkPath
  ) {
    super();
    this.downloadId = downloadId;
    this.downloadUrl = downloadUrl;
    this.placementId = placementId;
    this.adRequest = adRequest;
    index = adIndex;
    this.apkPath = apkPath;
  }

  /**
   * Null when the archive cannot be parsed, which skips the package watcher.
   */
  private static String getPackageNameFromApk(Context context, String path) {
    PackageManager pm = context.getPackageManager();
    PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    if (info != null) {
      return info.applicationInfo.packageName;
    }

    return null;
  }

  /**
   * The package watcher is registered before the installer opens so it is already listening.
   */
  public static void installApk(
          Context context, String placementId, AcbAdRequest adRequest, int adIndex, String apkPath
  ) {
    EtlParamsUtils.logAdDownloadEnd(placementId, "", adRequest, adIndex);
    Log.d("DownloadTest", "installApk:");
    registerPackageAddedReceiver(
        context, placementId, adRequest, adIndex,
        getPackageNameFromApk(context, apkPath)
    );
    ApkInstallUtils.installApk(context, apkPath, true);
  }

  private static void registerPackageAddedReceiver(
          Context context, String placementId, AcbAdRequest adRequest, int adIndex, String packageName
  ) {
    if (TextUtils.isEmpty(packageName)) {
      return;
    }

    PackageAddedReceiver installReceiver = new PackageAddedReceiver(placementId, adRequest, adIndex, packageName);
    PackageAddedReceiver oldReceiver = installReceivers.put(packageName, installReceiver);

    if (oldReceiver != null) {
      try {
        context.getApplicationContext().unregisterReceiver(oldReceiver);
      } catch (Exception e) {
      }
    }

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    // Package-added broadcasts carry a package: URI, so without this scheme the filter would not
    // match them.
    intentFilter.addDataScheme("package");
    context.getApplicationContext().registerReceiver(installReceiver, intentFilter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("DownloadTest", "onReceive:");
    if (!TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
      return;
    }
    long completeDownId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    // The broadcast fires for each finished download, so other ids are ignored and this receiver
    // stays registered.
    if (completeDownId != downloadId) {
      return;
    }

    // A failed or missing download skips the install but still clears the pending entry, trims the
    // cache and unregisters, so each receiver handles exactly one completion.
    if (DownloadAppManager.queryDownloadStatus(context, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
      installApk(context, placementId, adRequest, index, apkPath);
    }

    if (DownloadAppManager.pendingDownloadIds.containsValue(downloadId)) {
      DownloadAppManager.pendingDownloadIds.remove(downloadUrl);
    }
    DownloadAppManager.cleanupOldApks(context);
    context.getApplicationContext().unregisterReceiver(this);
  }
}
