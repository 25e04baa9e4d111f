/*
 * Keeps a local copy of a remote file up to date by downloading it on a timer and using
 * conditional HTTP requests, then tells a listener when new content arrives. start() arms a timer
 * that calls requestUpdate, and every fetch ends in onFetchFinished, which schedules the next
 * attempt, so the timer and the connection keep the cycle going. The last success time and the
 * Last-Modified/ETag values are kept in a preference store named after prefsKey, so the schedule
 * and the conditional headers survive restarts. Each download goes to a ".temp" file and replaces
 * the local file only after a successful response that is not a 304.
 */
package com.welvanor.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvanor.common.Task.IRGTaskTimer;
import com.welvanor.common.connection.IRGHttpConnection;
import com.telnevex.commons.utils.IrgError;
import com.telnevex.commons.utils.IrgPreferenceHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IRGRemoteConfigUpdater {

	private static final String lastUpdateTimeKey = "lastUpdateTime";
	private final String remoteUrl;
	private final String localFilePath;

	/**
	 * Timeouts and interval are in milliseconds; the default interval is 12 hours, or 43,200,000
	 * ms.
	 */
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 30 * 1000;
	private int updateIntervalMillis = 12 * 3600 * 1000;

	/**
	 * Set by start(); setUpdateIntervalInMillis reschedules only when this is true.
	 */
	private boolean started;
	private IRGHttpConnection connection;
	private IRGTaskTimer timer;
	private ModifyInfo modifyInfo;

	private Context context;
	private final String prefsKey;

	/**
	 * The stored url, path and validators are loaded once here and then kept in memory for every
	 * request.
	 */
	public IRGRemoteConfigUpdater(Context context, String prefsKey, String remoteUrl, String localFilePath) {
		this.context = context.getApplicationContext();
		this.remoteUrl = remoteUrl;
		this.localFilePath = localFilePath;
		this.prefsKey = prefsKey;
		modifyInfo = ModifyInfo.load(getPreferenceHelper(prefsKey));
	}

	private IrgPreferenceHelper getPreferenceHelper(String prefsKey) {
		// Each prefsKey gets its own preference store, so updaters with different keys keep
		// separate times and validators.
		return IrgPreferenceHelper.create(context, "net.vallara.common.utils.IRGRemoteConfigUpdater_" + prefsKey);
	}

	private void requestUpdate() {
		// A fetch still running is left alone, so two downloads never write the same temp file at
		// once.
		if (connection != null && connection.getStatus() == IRGHttpConnection.IRGConnectionStatus.Running) {
			return;
		}
		final long now = System.currentTimeMillis();
		// A stored time of 0 (never updated) always passes this check.
		if (now - getLastUpdateTime() < updateIntervalMillis) {
			return;
		}

		final File tempFile = new File(localFilePath + ".temp");
		connection = new IRGHttpConnection(remoteUrl);
		// Send conditional request headers only when the stored info belongs to the same url and file
		if (TextUtils.equals(remoteUrl, modifyInfo.remoteUrl) && TextUtils.equals(localFilePath, modifyInfo.localFilePath)) {
			Map<String, String> header = new HashMap<>();
			if (!TextUtils.isEmpty(modifyInfo.lastModified)) {
				header.put("If-Modified-Since", modifyInfo.lastModified);
			}
			if (!TextUtils.isEmpty(modifyInfo.eTag)) {
				header.put("If-None-Match", modifyInfo.eTag);
			}
			if (!header.isEmpty()) {
				connection.setHeaders(header);
			}
		}
		connection.setConnectTimeout(connectTimeout).setReadTimeout(readTimeout);
		connection.setDownloadFile(tempFile);
		connection.setConnectionFinishedListener(new IRGHttpConnection.OnConnectionFinishedListener() {
			@Override
			public void onConnectionFailed(IRGHttpConnection connection, IrgError error) {
				onFetchFinished(false, false);
			}

			@Override
			public void onConnectionFinished(IRGHttpConnection connection) {
				if (!connection.isSucceeded()) {
					onFetchFinished(false, false);
				} else {
					// A 304 counts as success: the time is saved, but the file is untouched and
					// the listener is not called.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
						onFetchFinished(true, false);
						return;
					}
					File file = new File(localFilePath);
					if (file.exists()) {
						// The validators are cleared before the old file goes, so if the rename
						// below fails, the next request is sent without conditional headers.
						modifyInfo.clearStored(getPreferenceHelper(prefsKey));
						file.delete();
					}
					if (!tempFile.renameTo(file)) {
						onFetchFinished(false, false);
						return;
					}

					modifyInfo.remoteUrl = remoteUrl;
					modifyInfo.localFilePath = localFilePath;
					// A missing header gives null here; JSONObject.put drops null values, so after
					// a reload the field reads as empty and that header is not sent.
					modifyInfo.lastModified = connection.getFlatHeaderFields().get("Last-Modified");
					modifyInfo.eTag = connection.getFlatHeaderFields().get("Etag");
					modifyInfo.save(getPreferenceHelper(prefsKey));
					onFetchFinished(true, true);
				}
			}
		});
		connection.startAsync();
	}

	private void scheduleNextUpdate(boolean isImmediateUpdate) {
		if (timer != null) {
			timer.cancel();
		}
		// This is the time since the last success, or since 0 if none was ever stored.
		final long interval = (System.currentTimeMillis() - getLastUpdateTime());
		long triggerTime;
		// Wait out the remaining interval; once overdue, fire now or retry after at most 30 minutes
		if (interval <= updateIntervalMillis) {
			// For example, with a 12 hour interval and the last success 5 hours ago, the timer
			// fires in 7 hours.
			triggerTime = updateIntervalMillis - interval;
		} else if (isImmediateUpdate) {
			triggerTime = 0;
		} else {
			// This is the smaller of 30 minutes and the interval; with a 10 minute interval the
			// retry comes after 10 minutes.
			triggerTime = 30 * 60 * 1000 > updateIntervalMillis ? updateIntervalMillis : 30 * 60 * 1000;
		}
		timer = new IRGTaskTimer();
		timer.runAsync(new Runnable() {
			@Override
			public void run() {
				// The timer has already fired, so its reference is dropped rather than cancelled
				// by a later schedule.
				timer = null;
				requestUpdate();
			}
		}, (int)triggerTime);
	}

	/**
	 * Every result, failed or not, reschedules with isImmediateUpdate false, so an overdue failure
	 * retries after a delay instead of at once.
	 */
	private void onFetchFinished(boolean isSuc, boolean hasModify) {
		if (isSuc) {
			saveLastUpdateTime();
			if (hasModify) {
				notifyListener();
			}
		}
		scheduleNextUpdate(false);
	}

	private void notifyListener() {
		if (updateListener != null) {
			updateListener.onRemoteConfigUpdated(this);
		}
	}

	private void saveLastUpdateTime() {
		getPreferenceHelper(prefsKey).putLong(lastUpdateTimeKey, System.currentTimeMillis());
	}

	private long getLastUpdateTime() {
		return getPreferenceHelper(prefsKey).getLong(lastUpdateTimeKey, 0);
	}

	/**
	 * Wiping the whole store also drops the last update time, so the next fetch is neither
	 * throttled nor conditional; the timer and the local file are not touched.
	 */
	public void clear() {
		getPreferenceHelper(prefsKey).clear();
		modifyInfo.clearStored(getPreferenceHelper(prefsKey));
	}

	/**
	 * 设置拉取配置时进行先建立链接时的超时值。<br/>
	 */
	public void setFetchRemoteConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * 设置拉取配置时读取数据超时值。<br/>
	 */
	public void setFetchRemoteReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	private RemoteConfigUpdateListener updateListener;

	public void setRemoteConfigUpdateListener(RemoteConfigUpdateListener listener) {
		this.updateListener = listener;
	}

	public void setUpdateIntervalInMillis(int updateIntervalMillis) {
		// Values below one minute are raised to it; 5000 becomes 60000.
		if (updateIntervalMillis < 60 * 1000) {
			updateIntervalMillis = 60 * 1000;
		}
		if (updateIntervalMillis != this.updateIntervalMillis) {
            this.updateIntervalMillis = updateIntervalMillis;
            if (started) {
                if (connection == null || connection.getStatus() != IRGHttpConnection.IRGConnectionStatus.Running) {
                    // Passing true makes an interval that has already run out trigger a fetch at
                    // once.
                    scheduleNextUpdate(true);
                }
            }
        }
	}

	public void start() {
		started = true;
		// With no stored time, the elapsed time is larger than the interval, so the first fetch
		// fires at once.
		scheduleNextUpdate(true);
	}

	public void stop() {
		if (connection != null) {
			connection.cancel();
			connection = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Holds the validators together with the url and path they came from, saved as one JSON
	 * string.
	 */
	private static class ModifyInfo {

		static final String PREFS_KEY = "lastModifyInfo";

		String remoteUrl;
		String localFilePath;
		String lastModified;
		String eTag;

		ModifyInfo(String remoteUrl, String localFilePath, String lastModified, String eTag) {
			this.remoteUrl = remoteUrl;
			this.localFilePath = localFilePath;
			this.lastModified = lastModified;
			this.eTag = eTag;
		}

		static ModifyInfo fromJson(String json) {
			// Fields start as empty strings so callers never see null; malformed JSON keeps these
			// defaults or whatever fields were read before the error.
			ModifyInfo result = new ModifyInfo("", "", "", "");
			if (TextUtils.isEmpty(json)) {
				return result;
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				result.remoteUrl = jsonObject.optString("remoteUrl");
				result.lastModified = jsonObject.optString("lastModified");
				result.eTag = jsonObject.optString("eTag");
				result.localFilePath = jsonObject.optString("localFilePath");
			} catch (JSONException ignored) {
			}
			return result;
		}

		static ModifyInfo load(IrgPreferenceHelper preferenceHelper) {
			return fromJson(preferenceHelper.getString(PREFS_KEY, ""));
		}

		String toJson() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("remoteUrl", remoteUrl);
				obj.put("localFilePath", localFilePath);
				obj.put("lastModified", lastModified);
				obj.put("eTag", eTag);
				return obj.toString();
			} catch (JSONException e) {
				return null;
			}
		}

		void save(IrgPreferenceHelper preferenceHelper) {
			preferenceHelper.putString(PREFS_KEY, toJson());
		}

		void clearStored(IrgPreferenceHelper preferenceHelper) {
			remoteUrl = "";
			localFilePath = "";
			lastModified = "";
			eTag = "";
			// The fields in memory and the stored copy are reset together so they stay the same.
			preferenceHelper.remove(PREFS_KEY);
		}
	}

	public interface RemoteConfigUpdateListener {
		/**
		 * Called only after new content has been moved into the local file path.
		 */
		void onRemoteConfigUpdated(IRGRemoteConfigUpdater updater);
	}
}
