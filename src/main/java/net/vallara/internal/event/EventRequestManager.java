/*
 * A process-wide singleton that sends custom analytics events and retries the ones stored after
 * failed uploads. logCustomEvent and uploadCachedEvents hand their work to ProcessBridge calls on
 * the provider URI, each with a method name. The OnMainProcess methods post UploadTask runs to the
 * shared executor handler, and UploadTask and UploadCallback then insert or delete rows through
 * EventDbHelper. init must run first: before it, the upload and logging methods return without
 * effect, and setCacheLimit throws because dbHelper is still null.
 */
package net.vallara.internal.event;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import net.vallara.AcbAdsProvider;
import net.vallara.AcbSdk;
import net.vallara.ads.adserver.model.CustomEventRequestParams;
import net.vallara.ads.adserver.model.EventDao;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.ProcessBridge;
import net.vallara.etl.ServiceUrlResolver;

public class EventRequestManager {
    /**
     * A lazy holder: the instance is created on the first getInstance call, and class
     * initialization makes that happen once across threads.
     */
    private static class InstanceHolder {

        @SuppressLint("StaticFieldLeak")
        public static final EventRequestManager instance = new EventRequestManager();

    }

    private static final String TAG = "BasilEventRequestManager";
    private final String primaryUrl = "http://203.0.113.10:8012/api/v1/custom_event";
    private final String fallbackUrl = "https://events.example/api/v1/custom_event";

    private final Gson gson;

    private Context context;
    EventDbHelper dbHelper;
    private boolean initialized;

    /**
     * Resolves the URL from the SDK config JSON along the key path service_urls, custom_event,
     * with fallbackUrl as the default. It is resolved again for every upload and every stored
     * failure, so config changes apply to the next request.
     */
    final String getUploadUrl() {
        return ServiceUrlResolver.resolve(AcbSdk.getAppContext().getConfigJson(), fallbackUrl, new String[]{"service_urls", "custom_event"});
    }

    private EventRequestManager() {
        this.gson = new Gson();
    }

    public static EventRequestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Asks the provider, by method name, to upload cached events; it does nothing before init.
     */
    public void uploadCachedEvents() {
        if (initialized) {
            ProcessBridge.call(context, AcbAdsProvider.getProviderUri(context), "METHOD_LOG_CACHED_EVENT", null, null);
            AcbLog.debug(TAG, "uploadCachedEvent");
        }
    }

    public void setCacheLimit(int limit) {
        dbHelper.setCacheLimit(limit);
    }


    /**
     * Only the first call does anything, and later calls, even with another context, are ignored.
     * The manager keeps the application context, while the helper is built from the argument. init
     * ends by triggering uploadCachedEvents, so rows left from an earlier run are retried.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        this.context = context.getApplicationContext();
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new EventDbHelper(context);
        initialized = true;
        uploadCachedEvents();
        AcbLog.debug(TAG, "init BasilEventRequestManager");
    }

    public void uploadCustomEvent(String customEventJson) {
        uploadEventOnMainProcess(customEventJson, true, null);
    }

    /**
     * Packs the event name, roas id, roas name and meta map into CustomEventRequestParams,
     * serializes them with Gson and passes that JSON to the provider call.
     */
    public void logCustomEvent(String event, int roasId, String roasName, Map<String, Object> eventMap) {
        AcbLog.debug(TAG, "logCustomEvent");
        if (!initialized) {
            return;
        }

        CustomEventRequestParams args = new CustomEventRequestParams.Builder()
                .context(context)
                .source(event)
                .roasId(roasId)
                .roasName(roasName)
                .eventMeta(eventMap)
                .build();

        ProcessBridge.call(context, AcbAdsProvider.getProviderUri(context), "METHOD_LOG_CUSTOM_EVENT", gson.toJson(args), null);
    }

    /**
     * 上传事件；新事件上传失败时存入数据库。
     */
    public void uploadEventOnMainProcess(String eventModel, boolean notFromDb, EventDao customEventDao) {
        AcbLog.debug(TAG, "uploadCustomEventOnMainProcess");
        if (!initialized) {
            return;
        }

        // notFromDb marks a new event. On failure, UploadCallback stores new events and leaves
        // retried ones in the table; on a 200 it deletes only retried ones, using customEventDao.
        AcbExecutors.getInstance().getHandler().post(new UploadTask(this, eventModel, notFromDb, customEventDao));
    }

    /**
     * 从库里读出缓存事件，分批发送。
     */
    public void uploadCachedEventsOnMainProcess() {
        if (!initialized) {
            return;
        }
        AcbLog.debug(TAG, "uploadCachedEventOnMainProcess");
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Trimming before counting limits the retry to the newest rows within the cache
                // limit.
                dbHelper.trimCache();
                int count = dbHelper.getEventCount();
                AcbLog.debug(TAG, "uploadCachedEventOnMainProcess cached count =" + count);
                if (count <= 0) {
                    return;
                }

                // getEvents caps the list at 60, so one pass sends at most 60 events even when the
                // count is higher.
                final List<EventDao> events = dbHelper.getEvents();
                final int size = events.size();
                final int uploadGroupSize = 8;

                //每次最多上传8条
                for (int i = 0; i <= size / uploadGroupSize; i++) {
                    // Batch i covers indexes from i*8 up to, but not including, (i+1)*8, stopping
                    // at size, and is posted i*5000 ms later. For 20 events, indexes 0 to 7 go at
                    // once, 8 to 15 after 5 s, and 16 to 19 after 10 s.
                    final int offset = i;
                    AcbExecutors.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = offset * uploadGroupSize; j < (offset + 1) * uploadGroupSize && j < size; j++) {
                                // Each retried event carries its dao, so a 200 reply deletes that
                                // row. A failed retry leaves the row in place for a later pass.
                                uploadEventOnMainProcess(events.get(j).getColumn_event_json(), false, events.get(j));
                            }
                        }
                    }, i * 5000);
                }
            }
        });
    }
}
