/*
 * Pulls messages from a server in pages and acknowledges them, using either direct HTTP POSTs to a
 * get and an ack URL or keep-center "CALL" messages, depending on a flag read from remote config.
 * sync() builds a JSON body from the identifiers plus the cursor, ack info and first-sync flag
 * stored in default SharedPreferences for this mid and namespace. sendRequest runs each exchange
 * on a private worker thread, and handleResponse parses the reply and posts results to the
 * caller's handler. When the callback accepts a batch, the stored state advances and another GET
 * or ACK request is chained, until a reply carries neither a cursor nor ack info.
 */
package com.telnevex.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welvanor.common.connection.IRGHttpConnection;
import com.welvanor.common.connection.IRGServerAPIConnection;
import net.vallara.internal.base.http.HttpMethod;
import com.telnevex.commons.keepcenter.IRGKeepCenter;
import com.telnevex.commons.keepcenter.IRGKeepCenterMessage;
import net.vallara.ads.base.config.RemoteConfigManager;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRGSynchronizer {
    /**
     * Chooses which URL or keep-center action a request goes to; the body is built the same way
     * for both types.
     */
    private enum RequestType {
        SYNC_REQUEST_GET, SYNC_REQUEST_ACK
    }

    private static final String APP_ID_KEY = "app_id";
    private static final String SESSION_ID_KEY = "sesn_id";
    private static final String MID_KEY = "mid";
    private static final String CURSOR_KEY = "cursor";
    private static final String ACK_INFO_KEY = "ack_info";
    private static final String INITIAL_KEY = "initial";

    /**
     * Compared with meta.code inside the response body, not with a transport status; 400 is also
     * used locally for missing identifiers and for an unparseable body.
     */
    private static final int HTTP_OK = 200;
    private static final int HTTP_BAD_REQUEST = 400;
    private static final int HTTP_SERVER_ERROR = 500;
    /**
     * Local codes passed to onSyncFailed: 1001 when the transport reports failure, 1002 when the
     * request URL cannot be parsed.
     */
    private static final int SYNC_FAILED_CODE = 1001;
    private static final int URI_ERROR_CODE = 1002;

    private static final String PREFERENCE_PREFIX = "IRGSynchronizer_";
    /**
     * Sentinels that loadCursor and loadAckInfo return when nothing is stored; buildRequestBody
     * omits the field whenever it sees them.
     */
    private static final String CURSOR_DEFAULT = "cursor_default";
    private static final String ACK_INFO_DEFAULT = "ack_info_default";

    /**
     * handler receives every callback and the persistence that follows an accepted batch;
     * workHandler runs the sends on the "Synchronizer" thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private Handler workHandler;

    private Context context;
    private int appId;
    private String mid;
    private String sessionId;
    private String namespace;
    private ISyncResultCallBack callback;
    private String getUrl;
    private String ackUrl;
    private String keepCenterService;
    private String getAction;
    private String ackAction;

    /**
     * Read from remote config at construction, false if unset, and changeable through
     * setKeepCenterEnabled; it decides which fields sync() requires and which transport
     * sendRequest uses.
     */
    private boolean keepCenterEnabled;
    /**
     * onNewMessageReceived runs on the callback handler; returning true accepts the batch and lets
     * the sync advance and continue, and returning false ends it with no further callback.
     */
    public interface ISyncResultCallBack {
        boolean onNewMessageReceived(IRGSynchronizer synchronizer, JSONArray items);
        void onSyncFinished(IRGSynchronizer synchronizer, int code);
        void onSyncFailed(IRGSynchronizer synchronizer, int error);
    }

    /**
     * HTTP form: get and ack are URLs that bodies are POSTed to, and the keep-center fields stay
     * null. The worker thread starts right away.
     */
    public IRGSynchronizer(Context context, int appId, String mid, String sessionId, String namespace, ISyncResultCallBack callback, String get, String ack, Handler callbackHandler) {
        this.context = context;
        this.appId = appId;
        this.mid = mid;
        this.sessionId = sessionId;
        this.namespace = namespace;
        this.callback =  callback;
        this.ackUrl = ack;
        this.getUrl = get;
        this.handler = callbackHandler;

        this.keepCenterEnabled = RemoteConfigManager.getBooleanOr(false, "libShared", "KeepCenter", "Enabled");

        handlerThread = new HandlerThread("Synchronizer");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Keep-center form: requests go to keepCenterService with getAction or ackAction, and the URL
     * fields stay null.
     */
    public IRGSynchronizer(Context context, int appId, String mid, String sessionId, String namespace, ISyncResultCallBack callback, String keepCenterService, String getAction, String ackAction, Handler callbackHandler) {
        this.context = context;
        this.appId = appId;
        this.mid = mid;
        this.sessionId = sessionId;
        this.namespace = namespace;
        this.callback =  callback;
        this.keepCenterService = keepCenterService;
        this.getAction = getAction;
        this.ackAction = ackAction;
        this.handler = callbackHandler;

        this.keepCenterEnabled = RemoteConfigManager.getBooleanOr(false, "libShared", "KeepCenter", "Enabled");

        handlerThread = new HandlerThread("Synchronizer");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    private void saveCursor(String cursor) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are scoped by mid and namespace; mid "m1" and namespace "chat" give
        // "IRGSynchronizer_cursor:m1:chat". commit() writes synchronously on the calling thread.
        String cursorKey = PREFERENCE_PREFIX + CURSOR_KEY + ":" + mid + ":" + namespace;
        preferences.edit().putString(cursorKey, cursor).commit();
    }

    private String loadCursor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String cursorKey = PREFERENCE_PREFIX + CURSOR_KEY + ":" + mid + ":" + namespace;
        return preferences.getString(cursorKey, CURSOR_DEFAULT);
    }

    private void saveAckInfo(String ackInfo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ackInfoKey = PREFERENCE_PREFIX + ACK_INFO_KEY + ":" + mid + ":" + namespace;
        preferences.edit().putString(ackInfoKey, ackInfo).commit();
    }

    private String loadAckInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ackInfoKey = PREFERENCE_PREFIX + ACK_INFO_KEY + ":" + mid + ":" + namespace;
        return preferences.getString(ackInfoKey, ACK_INFO_DEFAULT);
    }

    private void saveInitialFlag(boolean initial) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String initialKey = PREFERENCE_PREFIX + INITIAL_KEY + ":" + mid + ":" + namespace;
        preferences.edit().putBoolean(initialKey, initial).commit();
    }

    /**
     * False until the first accepted batch; buildRequestBody inverts it, sending initial=1 before
     * that and 0 afterwards.
     */
    private boolean loadInitialFlag() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String initialKey = PREFERENCE_PREFIX + INITIAL_KEY + ":" + mid + ":" + namespace;
        return preferences.getBoolean(initialKey, false);
    }

    public String getMid() {
        return mid;
    }

    public String getSessionID() {
        return sessionId;
    }

    /**
     * With the flag on, an instance built with the HTTP constructor has no service or get action,
     * so sync() returns without sending anything.
     */
    public void setKeepCenterEnabled(boolean enabled) {
        this.keepCenterEnabled = enabled;
    }

    public void sync() {
        // appId 0 or a null mid or session id is reported as 400 straight on the calling thread,
        // not through the callback handler.
        if (appId != 0 && mid != null && sessionId != null) {
            // Without a usable endpoint the sync is skipped silently.
            if (!keepCenterEnabled && TextUtils.isEmpty(getUrl)) {
                return;
            }
            if (keepCenterEnabled && (TextUtils.isEmpty(keepCenterService) || TextUtils.isEmpty(getAction))) {
                return;
            }
            JSONObject requestBody = buildRequestBody();
            sendRequest(requestBody, RequestType.SYNC_REQUEST_GET);
        } else {
            callback.onSyncFailed(this, HTTP_BAD_REQUEST);
        }
    }

    /**
     * Stored state is read again on each call, so a follow-up body built after saving a new cursor
     * or ack info carries the new values. A JSONException is only logged and the partly filled
     * body is still returned.
     */
    private JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put(APP_ID_KEY, appId);
            requestBody.put(MID_KEY, mid);
            requestBody.put(SESSION_ID_KEY, sessionId);
            String cursor = loadCursor();
            if (!cursor.equals(CURSOR_DEFAULT)) {
                requestBody.put(CURSOR_KEY, cursor);
            }
            String ack = loadAckInfo();
            if (!ack.equals(ACK_INFO_DEFAULT)) {
                requestBody.put(ACK_INFO_KEY, ack);
            }
            boolean initial = loadInitialFlag();
            // Example: on a fresh install the stored flag defaults to false, so the body has
            // initial=1; after one accepted batch it is stored true and later bodies send
            // initial=0.
            requestBody.put(INITIAL_KEY, (initial ? 0 : 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * requestType picks the keep-center action or the URL. Every failure path posts onSyncFailed
     * to the callback handler.
     */
    private void sendRequest(JSONObject requestBody, RequestType requestType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (keepCenterEnabled) {
                        IRGKeepCenter keepCenter = IRGKeepCenter.getInstance();
                        IRGKeepCenterMessage request = new IRGKeepCenterMessage("CALL", keepCenterService, (requestType == RequestType.SYNC_REQUEST_GET ? getAction  : ackAction), requestBody, null, false, true);
                        // The send callback is delivered on workHandler, so handleResponse runs on
                        // the worker thread in both transport modes.
                        keepCenter.send(request, new IRGKeepCenter.IMessageSendingCallback() {
                            @Override
                            public void onMessageSendingFinished(boolean isSucceeded, IRGKeepCenterMessage request, IRGKeepCenterMessage response, IrgError error) {
                                if (isSucceeded) {
                                    handleResponse(response.getJsonbody());
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSyncFailed(IRGSynchronizer.this, SYNC_FAILED_CODE);
                                        }
                                    });
                                }
                            }
                        }, workHandler);
                    } else {
                        IRGHttpConnection request;
                        String requestUrl = "";
                        switch (requestType) {
                            case SYNC_REQUEST_GET: {
                                requestUrl = getUrl;
                                break;
                            }
                            case SYNC_REQUEST_ACK: {
                                requestUrl = ackUrl;
                                break;
                            }
                        }
                        // A malformed URL throws URISyntaxException, which the outer catch reports
                        // as 1002.
                        final URI uri = new URI(requestUrl);
                        request = new IRGServerAPIConnection(uri.toString(), HttpMethod.POST, requestBody);
                        // startSync blocks the worker thread until the exchange ends, so requests
                        // posted to workHandler run one after another.
                        request.startSync();
                        if (request.isSucceeded()) {
                            handleResponse(request.getBodyJSON());
                        } else {
                            // Reported through the callback handler, like every other result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSyncFailed(IRGSynchronizer.this, SYNC_FAILED_CODE);
                                }
                            });
                        }
                    }
                } catch (URISyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSyncFailed(IRGSynchronizer.this, URI_ERROR_CODE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Expects a body with data.items and meta.code, plus optional data.cursor and data.ack_info.
     * If a required field is missing or has the wrong type, the catch reports 400. Callbacks are
     * posted to the callback handler rather than run on the worker thread.
     */
    void handleResponse(final JSONObject body) {
        try {
            final JSONObject data = body.getJSONObject("data");
            final JSONObject meta = body.getJSONObject("meta");
            final JSONArray items = data.getJSONArray("items");
            final int code = meta.getInt("code");
            // Example: meta.code 200 with data holding items and a cursor hands the items to the
            // callback; if it returns true, the cursor is stored and another GET follows.
            if (code == HTTP_OK) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback.onNewMessageReceived(IRGSynchronizer.this, items)) {
                            // The first accepted batch flips the stored flag to true, and it stays
                            // true from then on.
                            boolean isFirstSync = loadInitialFlag();
                            if (!isFirstSync) {
                                saveInitialFlag(true);
                            }
                            // A cursor means more pages: it is saved, along with any ack info,
                            // before another GET is sent.
                            if (data.has(CURSOR_KEY)) {
                                try {
                                    saveCursor(data.getString(CURSOR_KEY));
                                    if (data.has(ACK_INFO_KEY)) {
                                        saveAckInfo(data.getString(ACK_INFO_KEY));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Because buildRequestBody runs after the saves above, the chained
                                // request carries the newly stored cursor and ack info.
                                JSONObject requestBody = buildRequestBody();
                                sendRequest(requestBody, RequestType.SYNC_REQUEST_GET);
                            } else if (data.has(ACK_INFO_KEY)) {
                                try {
                                    saveAckInfo(data.getString(ACK_INFO_KEY));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONObject requestBody = buildRequestBody();
                                sendRequest(requestBody, RequestType.SYNC_REQUEST_ACK);
                            } else {
                                // Reached only when the reply has neither a cursor nor ack info;
                                // the code passed is always 200 here.
                                callback.onSyncFinished(IRGSynchronizer.this, code);
                            }
                        }
                    }
                });
            } else if (code == HTTP_BAD_REQUEST || code == HTTP_SERVER_ERROR) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSyncFailed(IRGSynchronizer.this, code);
                    }
                });
            }
        } catch (JSONException e) {
            // Reports 400 for a malformed body, the same code as a server-side bad request.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSyncFailed(IRGSynchronizer.this, HTTP_BAD_REQUEST);
                }
            });
            e.printStackTrace();
        }
    }
}
