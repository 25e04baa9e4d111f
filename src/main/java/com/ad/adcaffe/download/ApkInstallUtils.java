/*
 * Launches the system package installer for an APK file. For installs that follow a download, it
 * also records the path in another process through ProcessBridge when no ads session has started
 * and a needed permission looks off, which suggests the installer screen could not come up. Which
 * permission is checked depends on manufacturer and Android version.
 */
package com.ad.adcaffe.download;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.common.session.AdsSession;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.ProcessBridge;

class ApkInstallUtils {
  private static final int MAX_ATTEMPTS = 4;
  private static final int DELAY_MS = 500;

  /**
   * A missing file returns quietly; any exception from building the URI or starting the activity
   * is logged and swallowed, so callers never learn of a failure.
   */
  static void installApk(Context context, String apkPath, boolean isFromDownload) {
    try {
      Intent localIntent = new Intent();
      localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      localIntent.setAction(Intent.ACTION_VIEW);
      File f = new File(apkPath);
      if (!f.exists()) {
        return;
      }

      Uri uri;

      // From Android 7 file URIs may not be handed to other apps, so a content URI from this app's
      // FileProvider is used and the installer is granted read access.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        uri = FileProvider.getUriForFile(
            context, context.getPackageName() + ".updateFileProvider", f);
      } else {
        uri = Uri.fromFile(f);
      }

      localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
      context.startActivity(localIntent);

      // InstallRetryReceiver passes false, so its retries never record the path again.
      if (isFromDownload) {
        boolean sessionStarted = AdsSession.isStarted();
        if (!sessionStarted && isInstallPermissionMissing(context)) {
          Bundle bundle = new Bundle();
          bundle.putString("KEY_APK_PATH", apkPath);
          ProcessBridge
              .call(AdsContext.getContext(),
                  AcbAdsProvider.getProviderUri(AdsContext.getContext()), "METHOD_RECORD_START_INSTALL_ACTIVITY_FAILED",
                  null, bundle);
        }

      }
    } catch (Exception e) {
      AcbLog.error("InstallUtils", "安装失败");
      e.printStackTrace();
    }
  }

  /**
   * 安装apk时，判断所需权限是否未开启
   * 小米判断安装权限，oppo 及 Android 10 以上判断悬浮窗权限
   */
  private static boolean isInstallPermissionMissing(Context context) {
    String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
    if (TextUtils.equals(manufacturer, "xiaomi")) {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
        return false;
      }
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

      try {
        Class<?> clazz = appOps.getClass();
        // The int op variant is reached by reflection; a null result or any reflection failure
        // counts as missing, so an unknown device errs toward recording the path.
        Method m = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
        Integer result = (Integer) m.invoke(
            appOps, 10021,
            android.os.Process.myUid(), context.getPackageName()
        );
        if (null == result) {
          return true;
        } else {
          return result != AppOpsManager.MODE_ALLOWED;
        }
      } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
        return true;
      }
    } else if (TextUtils.equals(manufacturer, "oppo")) {
      // Settings.canDrawOverlays exists only from API 23, so older OPPO devices count as not
      // missing.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
        return false;
      }
      boolean canDrawOverlays = Settings.canDrawOverlays(context);
      return !canDrawOverlays;
    } else {
      if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        return !canDrawOverlays;
      } else {
        return false;
      }
    }
  }
}
