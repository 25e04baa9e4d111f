/*
 * Checks and requests the write-external-storage runtime permission through AndroidX compat
 * helpers. It also tells whether a permission result array grants everything.
 */
package com.ad.adcaffe.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissionUtils {
  /**
   * 建议最好在此处进行说明申请原因，最后再申请，而不是直接进行申请。
   *
   * @param activity       请求的Activity
   * @param requestCodeRes 请求码
   */
  public static void requestStoragePermission(Activity activity, int requestCodeRes) {
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ActivityCompat.requestPermissions(activity, permissions, requestCodeRes);
  }

  public static boolean hasStoragePermission(Context context) {
    return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * A null context counts as not granted.
   */
  public static boolean hasPermission(Context context, String permission) {
    if (context == null) {
      return false;
    }
    int hasStoragePermission = ContextCompat.checkSelfPermission(context, permission);
    return (hasStoragePermission == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * True only when there is at least one result and every result is granted; a null or empty
   * array, as after an interrupted request, gives false.
   */
  public static boolean isAllGranted(int[] grantResults) {
    if (null == grantResults || grantResults.length < 1) {
      return false;
    }
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
