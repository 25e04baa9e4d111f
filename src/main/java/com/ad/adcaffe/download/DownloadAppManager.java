/*
 * Downloads ad APKs through the system DownloadManager into an app-specific folder and hands each
 * finished file to ApkInstallReceiver for install. startDownload normalizes the URL, skips it
 * while the same URL is still running, reuses a file already on disk, and otherwise enqueues the
 * request and registers a completion receiver. pendingDownloadIds is shared with
 * ApkInstallReceiver, which removes entries on completion and then calls cleanupOldApks to bound
 * the folder by file count and size.
 */
package com.ad.adcaffe.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.sdk.text.FileNameUtils;

public class DownloadAppManager {
  /**
   * Maps the normalized URL to its DownloadManager id.
   */
  static final Map<String, Long> pendingDownloadIds = new HashMap<>();
  static final String APK_SUFFIX = ".apk";
  private static final String TAG = "DownloadAppManager";

  /**
   * Returns the status column for the id, or -1 when no row matches, such as after the download
   * was removed.
   */
  static int queryDownloadStatus(Context context, long downloadId) {
    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId));
    if (c.moveToFirst()) {
      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
      c.close();
      AcbLog.debug("DOWNLOAD_STATUS", String.valueOf(status));
      return status;
    }
    c.close();

    AcbLog.debug("AUTOMATION_DOWNLOAD", "DEFAULT");
    return -1;
  }

  /**
   * Runs on the shared executor handler. When the folder has more than 10 APKs or over 400 MiB,
   * deletes oldest first until both limits hold: with 12 files it removes the two oldest, leaving
   * 10. A file that fails to delete keeps its count and size.
   */
  static void cleanupOldApks(final Context context) {
    AcbExecutors.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        String downloadDir = getDownloadDir(context);
        if (TextUtils.isEmpty(downloadDir)) {
          return;
        }

        File dir = new File(downloadDir);
        File[] files = dir.listFiles();
        if (files == null) {
          return;
        }
        long totalSize = 0;
        ArrayList<File> apkFiles = new ArrayList<>();
        for (File file : files) {
          if (file.isFile() && file.getName().endsWith(APK_SUFFIX)) {
            totalSize += file.length();
            apkFiles.add(file);
          }
        }

        if (!isCacheFull(totalSize, apkFiles.size())) {
          return;
        }

        // Ascending lastModified, so the loop deletes the oldest files first.
        Collections.sort(apkFiles, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            if (o1.lastModified() > o2.lastModified()) {
              return 1;
            } else if (o1.lastModified() < o2.lastModified()) {
              return -1;
            }
            return 0;
          }
        });

        int numFiles = apkFiles.size();
        long totalFilesSize = totalSize;

        for (File apkFile : apkFiles) {
          long fileSize = apkFile.length();
          if (apkFile.delete()) {
            numFiles--;
            totalFilesSize -= fileSize;
          }

          if (!isCacheFull(totalFilesSize, numFiles)) {
            break;
          }
        }
      }
    });
  }

  private static void registerInstallReceiver(
      Context context, long downloadId, String url, String placementId, AcbAdRequest adRequest,
      int index, String apkPath
  ) {
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    ApkInstallReceiver receiver =
        new ApkInstallReceiver(downloadId, url, placementId, adRequest, index, apkPath);
    context.getApplicationContext().registerReceiver(receiver, filter);
  }

  /**
   * Must run on a thread with a Looper because of the Toast. The receiver is registered before the
   * id is recorded, and the id is recorded only after enqueue succeeds.
   */
  public static void startDownload(
      Context context, String url, String description, String title,
      String placementId, AcbAdRequest adRequest, int index
  ) {
    if (!isDownloadSupported()) {
      return;
    }
    if (url == null || url.isEmpty()) {
      return;
    }
    // the destination file name is derived from the url as given
    String originalUrl = url;
    url = url.trim();
    if (!url.startsWith("http")) {
      url = "https://" + url;
    }

    if (!shouldDownload(context, url)) {
      return;
    }

    File apkFile = getApkFile(context, originalUrl);
    if (apkFile == null) {
      AcbLog.error(TAG, "get download destination file failed");
      return;
    }
    // A same-named file means an earlier download finished, so the start is logged and the
    // installer opens without downloading again.
    if (apkFile.exists()) {
      AcbLog.info(TAG, "Apk already downloaded");
      EtlParamsUtils.logAdDownloadStart(placementId, "", adRequest, index);
      ApkInstallReceiver.installApk(context, placementId, adRequest, index, apkFile.getAbsolutePath());
      return;
    }

    DownloadManager.Request request;
    try {
      request = new DownloadManager.Request(Uri.parse(url));
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    request.setTitle(title);
    request.setDescription(description);
    // The notification stays after completion so the user can tap the finished download.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      request.allowScanningByMediaScanner();
      request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }
    request.setDestinationUri(Uri.fromFile(apkFile));

    DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(
        Context.DOWNLOAD_SERVICE);
    long downloadId;
    try {
      downloadId = downloadManager.enqueue(request);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    EtlParamsUtils.logAdDownloadStart(placementId, "", adRequest, index);

    registerInstallReceiver(context, downloadId, url, placementId, adRequest, index, apkFile.getAbsolutePath());
    pendingDownloadIds.put(url, downloadId);

    Toast.makeText(context, "正在为您下载" + title, Toast.LENGTH_LONG).show();
  }


  private static boolean isDownloadSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  /**
   * Downloads unless this URL has a recorded id whose status is RUNNING; any other status,
   * including -1 for a vanished id, allows a new request.
   */
  private static boolean shouldDownload(Context context, String url) {
    if (url == null) {
      return false;
    }

    Long downloadId = pendingDownloadIds.get(url);
    return !pendingDownloadIds.containsKey(url) || downloadId == null || !isDownloadRunning(context,
        downloadId);
  }

  @Nullable
  private static File getApkFile(Context context, String url) {
    String downloadDir = getDownloadDir(context);
    if (TextUtils.isEmpty(downloadDir)) {
      return null;
    }

    // The same URL always maps to the same file, which makes the exists check in startDownload act
    // as a cache.
    return new File(downloadDir, FileNameUtils.toFileName(url) + APK_SUFFIX);
  }

  /**
   * Returns the 'caffe_download' folder inside the app's external files folder, creating it when
   * absent. Returns an empty string when storage is unavailable or the folder cannot be made, and
   * callers then skip the work.
   */
  public static String getDownloadDir(Context context) {
    File dir = null;
    String externalStorageState = "";
    try {
      externalStorageState = Environment.getExternalStorageState();
    } catch (NullPointerException | IncompatibleClassChangeError e) { }

    // Storage is used when mounted or not removable; errors from either call are swallowed and
    // leave dir null.
    if (TextUtils.equals(Environment.MEDIA_MOUNTED, externalStorageState) || !Environment.isExternalStorageRemovable()) {
      try {
        dir = context.getExternalFilesDir(null);
      } catch (Exception e) {
      }
    }
    if (dir == null) {
      return "";
    }

    dir = new File(dir, "caffe_download");

    if (!dir.exists()) {
      dir.mkdirs();
    }

    if (dir.exists()) {
      return dir.getAbsolutePath();
    }

    return "";
  }

  private static boolean isCacheFull(long totalSize, int numFiles) {
    // 400 * 1024 * 1024 is 419430400 bytes, which fits in an int and is widened for the
    // comparison.
    return (numFiles > 10 || totalSize > 400 * 1024 * 1024);
  }

  private static boolean isDownloadRunning(Context context, long downloadId) {
    return queryDownloadStatus(context, downloadId) == DownloadManager.STATUS_RUNNING;
  }
}
