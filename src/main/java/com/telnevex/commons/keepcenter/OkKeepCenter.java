package com.telnevex.commons.keepcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.events.IrgEventAnalytics;
import com.telnevex.commons.notificationcenter.INotificationObserver;
import com.telnevex.commons.notificationcenter.IRGGlobalNotificationCenter;
import com.telnevex.commons.utils.IrgError;

import net.vallara.ads.base.config.RemoteConfigManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkKeepCenter {

    // region constants
    private static final String LOG_TAG = "IRGKeepCenter";
    private static final int MAX_RETRY_INTERVAL_SECONDS = 2400;

    private static final String STATUS_KEY = "Status";
    private static final String VALUE_SUCCESS = "Success";
    private static final String KEY_REASON = "Reason";

    private static final String EVENT_CONNECTION_CLOSED = "KeepCenter_Connection_Closed";
    private static final String EVENT_MESSAGE_SENT = "KeepCenter_Message_Sent";
    static final String EVENT_NETWORK_CHANGED = "KeepCenter_Network_Changed";

    private static final String FRAME_TERMINATOR = "\n" + "\u0000";
    // endregion

    private Handler callbackHandler;
    private boolean skipNextNetworkEvent = true;

    // region HTTP Client
    private Timer reconnectTimer;

    private OkHttpClient httpClient;
    private long pingIntervalSeconds;
    // endregion

    // region WebSocket Connection
    private boolean closed = true;

    private boolean connecting = false;
    private WebSocket webSocket;

    private String webSocketUrl;
    private String appName;
    private String accessKey;
    private String domain;
    private long retryIntervalSeconds;
    private int retryCount;
    private int maxRetryCount;

    // endregion

    // region Callback
    private
    @NonNull
    ConcurrentHashMap<IRGKeepCenter.IRGKeepCenterListener, Handler> listeners = new ConcurrentHashMap<>();

    private
    @NonNull
    ConcurrentHashMap<String, MessageCallbackWrapper> pendingCallbacks = new ConcurrentHashMap<>();


    private
    @NonNull
    List<MessageCallbackWrapper> queuedMessages = new ArrayList<>();
    // endregion

    OkKeepCenter() {
        resetRetryState();
        HandlerThread handlerThread = new HandlerThread("keepcenter_web");
        handlerThread.start();
        callbackHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        IRGGlobalNotificationCenter.addObserver("irg.diverse.session.SESSION_START", new INotificationObserver() {
            @Override
            public void onReceive(String name, Bundle userInfo) {
                if (!IRGKeepCenter.isEnabled()) {
                    return;
                }

                boolean networkConnected = KeepCenterUtils.isNetworkConnected(IrgFrameworkManager.getContext());
                if (networkConnected) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetRetryState();
                            reconnectIfNeeded();
                        }
                    });
                }

            }
        });

        Security.setProperty("networkaddress.cache.ttl", "60");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean networkAvailable = KeepCenterUtils.isNetworkConnected(context);
                if (skipNextNetworkEvent) {
                    skipNextNetworkEvent = false;
                    return;
                }
                IrgEventAnalytics.logEvent(EVENT_NETWORK_CHANGED, STATUS_KEY, networkAvailable ? "Connected" : "Disconnected");

                if (!IRGKeepCenter.isEnabled()) {
                    return;
                }

                if (networkAvailable && !closed && getStatus() == IRGKeepCenter.IRGKeepCenterStatus.CLOSED) {
                    final long interval = RemoteConfigManager.getIntegerOr(100, "libShared", "KeepCenter", "ConnectTimeIntervalWhenNetworkAvailable");
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetRetryState();
                            scheduleReconnect(interval);
                        }
                    });
                    return;
                }
                cancelReconnectTimer();
            }
        };
        IrgFrameworkManager.getContext().registerReceiver(receiver, intentFilter);
    }


    private void scheduleReconnect(long delaySeconds) {
        cancelReconnectTimer();
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                connect();
            }
        }, delaySeconds * 1000L);
    }

    // region KeepCenter Ops
    private void notifySendingFinished(final IRGKeepCenter.IMessageSendingCallback callback, Handler handler, final boolean success, final IRGKeepCenterMessage requestMessage, final IRGKeepCenterMessage responseMessage, final IrgError error) {
        if (callback == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageSendingFinished(success, requestMessage, responseMessage, error);
            }
        });
    }

    private void writeMessage(IRGKeepCenterMessage message) {
        message.setHeader(domain + "." + appName, "uid");
        writeFrame(message.getCommand(), message.getHeaders(), message.getBody());
    }

    private void handleRawMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final String[] elements = TextUtils.split(text, "\n");

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(elements));
        //remove the empty line first
        if (TextUtils.equals(list.get(0), "")) {
            list.remove(0);
        }
        //first line is the command
        String command = list.get(0);
        list.remove(0);

        Map<String, String> headerMap = new HashMap<String, String>();
        StringBuilder body = new StringBuilder();
        boolean hasBody = false;

        for (String line : list) {
            if (hasBody) {
                body.append(line);
            } else {
                if (TextUtils.equals("", line)) {
                    hasBody = true;
                    continue;
                }

                //it's a header line
                int seperator = TextUtils.indexOf(line, ":");

                String key = line.substring(0, seperator);
                String value = line.substring(seperator + 1, line.length());
                headerMap.put(key, value);
            }
        }

        String host = headerMap.get("host");
        String path = headerMap.get("path");
        String requestID = headerMap.get("request-id");

        String contentType = headerMap.get("content-type");
        boolean ackRequired = TextUtils.equals(headerMap.get("require-ack"), "yes");
        String actionType = headerMap.get("act-type");
        String reason = headerMap.get("reason");

        IRGKeepCenterMessage receivedMessage = new IRGKeepCenterMessage(command, host, path, requestID, contentType, TextUtils.isEmpty(body) ? null : body.toString(), headerMap, ackRequired, false, actionType, reason);
        if (receivedMessage.isAckRequired()) {
            sendAck(receivedMessage);
        }
        if (!TextUtils.isEmpty(body) && TextUtils.equals(receivedMessage.getContentType(), "application/json")) {
            try {
                JSONObject jsonObject = new JSONObject(body.toString());
                receivedMessage.setJsonbody(jsonObject);
                String requestId = receivedMessage.getRequestID();
                final MessageCallbackWrapper callbackWrapper = pendingCallbacks.get(requestId);
                //found right callback
                if (callbackWrapper != null) {
                    IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "YES");
                    if (callbackWrapper.getMessage().isCancelled()) {
                        pendingCallbacks.remove(requestId);
                    } else if (!TextUtils.equals(command, "ACK") && callbackWrapper.getMessage().needResponse() || TextUtils.equals(command, "ACK") && !callbackWrapper.getMessage().needResponse()) {
                        notifySendingFinished(callbackWrapper.getCallback(), callbackWrapper.getHandler(), true, callbackWrapper.getMessage(), receivedMessage, null);
                        pendingCallbacks.remove(requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.equals(command, "ACK")) {
            dispatchMessage(receivedMessage);
        }

    }

    private void checkMessageTimeout(String requestID, long timeoutTimeInterval) {
        MessageCallbackWrapper callbackWrapper = pendingCallbacks.get(requestID);
        if (callbackWrapper == null) {
            return;
        }
        Date currentDate = new Date();
        if (callbackWrapper.getMessage().isCancelled()) {
            pendingCallbacks.remove(requestID);
        }
        IRGKeepCenterMessage requestMessage = callbackWrapper.getMessage();
        long interval = (currentDate.getTime() - requestMessage.getTimestamp().getTime());
        if (interval >= timeoutTimeInterval) {
            IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "NO", KEY_REASON, "Timeout");
            if (callbackWrapper.getCallback() != null) {
                notifySendingFinished(callbackWrapper.getCallback(), callbackWrapper.getHandler(), false, requestMessage, null, new IrgError(1003, "IRGKeepCenterTimeout", null));
                pendingCallbacks.remove(requestID);
            }

        }

    }

    private void putCallback(String requestID, MessageCallbackWrapper callbackWrapper) {
        pendingCallbacks.put(requestID, callbackWrapper);
    }

    private void writeFrame(String command, Map<String, String> headers, String body) {
        StringBuilder contentBuffer = new StringBuilder(command);
        contentBuffer.append("\n");

        for (String key : headers.keySet()) {
            contentBuffer.append(key);
            contentBuffer.append(":");
            contentBuffer.append(headers.get(key));
            contentBuffer.append("\n");
        }

        if (!TextUtils.isEmpty(body)) {
            contentBuffer.append("\n");
            contentBuffer.append(body);
        }
        contentBuffer.append(FRAME_TERMINATOR);
        webSocket.send(contentBuffer.toString());
    }

    private void flushQueuedMessages(boolean isConnected) {
        if (queuedMessages.size() == 0) {
            return;
        }
        final List<MessageCallbackWrapper> pendingMessages = new ArrayList<>(queuedMessages);
        queuedMessages.clear();
        for (final MessageCallbackWrapper wrapper : pendingMessages) {
            if (isConnected) {
                sendMessage(wrapper.getMessage(), wrapper.getCallback(), wrapper.getHandler());
            } else {
                IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "NO", KEY_REASON, "Resend After Connection Failed");
                notifySendingFinished(wrapper.getCallback(), wrapper.getHandler(), false, wrapper.getMessage(), null, new IrgError(1002, "IRGKeepCenterNo Connection", null));
            }
        }
    }

    private void onConnectionClosed(boolean isNormalClosure, IrgError error) {
        if (isNormalClosure) {
            IrgEventAnalytics.logEvent(EVENT_CONNECTION_CLOSED, KEY_REASON, "Normal");
        } else {
            IrgEventAnalytics.logEvent(EVENT_CONNECTION_CLOSED, KEY_REASON, "Abnormal " + (error != null ? error.getMessage() : null));
            // Offline no retry is scheduled; the network-up broadcast reconnects once closed.
            if (KeepCenterUtils.isNetworkConnected(IrgFrameworkManager.getContext())) {
                retryCount++;
                maxRetryCount = RemoteConfigManager.getIntegerOr(10, "libShared", "KeepCenter", "MaxRetryCountOnConnectionFailure");
                if (retryCount < maxRetryCount) {
                    scheduleReconnect(retryIntervalSeconds);
                    increaseRetryInterval();
                }
            }
        }
        webSocket = null;
        connecting = false;

        flushQueuedMessages(false);

        if (isNormalClosure || retryCount >= maxRetryCount) {
            notifyStatusChanged(false, isNormalClosure, error);
        }
    }

    private boolean isConfigValid(String appName, String domain, String token, String webSocketURL) {

        IrgError irgError = null;
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(token)) {
            irgError = new IrgError(1001, "IRGKeepCenterInvalidArgument");
        } else if (TextUtils.isEmpty(webSocketURL)) {
            irgError = new IrgError(1005, "IRGKeepCenterno websocketurl");
        }

        if (irgError != null) {
            notifyStatusChanged(false, false, irgError);
            return false;
        }

        return true;
    }

    private void sendAck(IRGKeepCenterMessage messageToAck) {
        Map<String, String> headers = new HashMap<>();
        headers.put("request-id", messageToAck.getRequestID());
        writeFrame("ACK", headers, null);
    }

    private void scheduleMessageTimeout(final String requestID) {
        long messageTimeoutTime = RemoteConfigManager.getIntegerOr(60, "libShared", "KeepCenter", "MessageTimeout") * 1000;
        final long timeoutTimeInterval = messageTimeoutTime;
        messageTimeoutTime += 1000;
        callbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMessageTimeout(requestID, timeoutTimeInterval);
            }
        }, messageTimeoutTime);
    }

    private void dispatchMessage(final IRGKeepCenterMessage message) {
        //dispatch to all registered listener, they decide how to process
        for (final Map.Entry<IRGKeepCenter.IRGKeepCenterListener, Handler> entry : listeners.entrySet()) {
            final IRGKeepCenter.IRGKeepCenterListener listener = entry.getKey();
            Handler listenerHandler = entry.getValue();
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onKeepCenterReceivedMessage(message);
                }
            });
        }
    }

    void sendMessage(final IRGKeepCenterMessage message, final IRGKeepCenter.IMessageSendingCallback messageSendingCallback, final Handler messageSendingHandler) {

        if (!IRGKeepCenter.isEnabled()) {
            IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "NO", KEY_REASON, "KeepCenter is unable");
            notifySendingFinished(messageSendingCallback, messageSendingHandler, false, message, null, new IrgError(1006, "IRGKeepCenterKeepCenter is unable", null));
            return;
        }

        if (closed) {
            IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "NO", KEY_REASON, "socket close");
            notifySendingFinished(messageSendingCallback, messageSendingHandler, false, message, null, new IrgError(1006, "IRGKeepCentersocket close", null));
            return;
        }

        if (TextUtils.isEmpty(message.getRequestID())) {
            IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "NO", KEY_REASON, "No Request ID");
            notifySendingFinished(messageSendingCallback, messageSendingHandler, false, message, null, new IrgError(1000, "IRGKeepCenternorequest ID", null));
            return;
        }
        if (getStatus() != IRGKeepCenter.IRGKeepCenterStatus.CONNECTED) {
            queuedMessages.add(new MessageCallbackWrapper(messageSendingHandler, message, messageSendingCallback));
            //try to connect!
            if (getStatus() != IRGKeepCenter.IRGKeepCenterStatus.CONNECTING) {
                resetRetryState();
                connect();
            }
            IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "WAITING", KEY_REASON, "Not Connected");
            return;
        }

        message.setTimestamp(new Date());
        if (message.needResponse() || message.isAckRequired()) {
            scheduleMessageTimeout(message.getRequestID());
            putCallback(message.getRequestID(), new MessageCallbackWrapper(messageSendingHandler, message, messageSendingCallback));
            message.setTimestamp(new Date());
            writeMessage(message);
            return;
        }
        writeMessage(message);
        IrgEventAnalytics.logEvent(EVENT_MESSAGE_SENT, VALUE_SUCCESS, "YES");
        notifySendingFinished(messageSendingCallback, messageSendingHandler, true, message, null, null);
    }

    void removeListener(IRGKeepCenter.IRGKeepCenterListener keepCenterListener) {
        listeners.remove(keepCenterListener);
    }

    void addListener(IRGKeepCenter.IRGKeepCenterListener keepCenterListener, Handler callbackHandler) {
        if (callbackHandler == null) {
            callbackHandler = new Handler(Looper.getMainLooper());
        }
        listeners.put(keepCenterListener, callbackHandler);
    }

    IRGKeepCenter.IRGKeepCenterStatus getStatus() {
        if (connecting && webSocket != null) {
            return IRGKeepCenter.IRGKeepCenterStatus.CONNECTING;
        } else if (!connecting && webSocket == null) {
            return IRGKeepCenter.IRGKeepCenterStatus.CLOSED;
        }
        return IRGKeepCenter.IRGKeepCenterStatus.CONNECTED;
    }

    @WorkerThread
    void open(String appName, String domain, String token) {
        if (webSocket != null && TextUtils.equals(appName, this.appName) && TextUtils.equals(domain, this.domain) && TextUtils.equals(token, this.accessKey)) {
            return;
        }

        this.appName = appName;
        this.domain = domain;
        this.accessKey = token;
        String webSocketURL = RemoteConfigManager.getStringOr(null, "libShared", "KeepCenter", "WebSocketURL");

        if (!isConfigValid(appName, domain, token, webSocketURL)) {
            return;
        }

        String subUrl = domain + "." + appName + "/" + token;
        webSocketURL += "/" + subUrl;
        webSocketURL += "?sig_kv=" + RemoteConfigManager.getStringOr(null, "libShared", "Connection", "SigKey");
        String rawKey = RemoteConfigManager.getStringOr(null, "libShared", "Connection", "HashKey");
        String secretKey = KeepCenterUtils.toSecretKey(rawKey);
        String sign = KeepCenterUtils.sign(subUrl, secretKey);
        webSocketURL += "&signature=" + sign;
        this.webSocketUrl = webSocketURL;
        resetRetryState();
        connect();
        closed = false;
    }

    void disconnect() {
        closed = true;
        cancelReconnectTimer();
        webSocketUrl = null;
        if (webSocket == null) {
            return;
        }
        webSocket.close(1000, "Closing normally");
        connecting = false;
        webSocket = null;

    }

    void notifyStatusChanged(final boolean connected, final boolean disconnected, final IrgError error) {
        for (final Map.Entry<IRGKeepCenter.IRGKeepCenterListener, Handler> entry : listeners.entrySet()) {
            final IRGKeepCenter.IRGKeepCenterListener listener = entry.getKey();
            Handler listenerHandler = entry.getValue();
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        listener.onKeepCenterConnected();
                    } else if (disconnected) {
                        listener.onKeepCenterDisconnected();
                    } else if (error != null) {
                        listener.onKeepCenterFailure(error);
                    }
                }
            });

        }
    }

    Handler getHandler() {
        return callbackHandler;
    }

    @WorkerThread
    private void connect() {
        if (TextUtils.isEmpty(webSocketUrl)) {
            return;
        }
        if (connecting) {
            return;
        }
        if (webSocket != null) {
            webSocket.close(1000, "Closing for reconnect");
            webSocket = null;
        }

        cancelReconnectTimer();

        Request request = new Request.Builder().url(webSocketUrl).build();
        this.connecting = true;
        webSocket = getHttpClient().newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connecting = false;
                        resetRetryState();
                        notifyStatusChanged(true, false, null);
                        flushQueuedMessages(true);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onMessage(WebSocket socket, final ByteString bytes) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRawMessage(bytes.utf8());
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, final String text) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRawMessage(text);
                    }
                });

            }

            @Override
            public void onFailure(final WebSocket failedWebSocket, final Throwable t, final Response response) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != null && webSocket != failedWebSocket) {
                            return;
                        }
                        if (t == null) {
                            onConnectionClosed(false, null);
                            return;
                        }
                        String exceptionName = t.getClass().getSimpleName();
                        if (exceptionName == null || (TextUtils.equals(exceptionName, "SocketTimeoutException") || TextUtils.equals(exceptionName, "EOFException") || TextUtils.equals(exceptionName, "IOException") || TextUtils.equals(exceptionName, "SSLException") || TextUtils.equals(exceptionName, "ConnectException"))) {

                        } else {
                            exceptionName = "OthersException";
                        }

                        Map<String, String> userInfo = new HashMap<String, String>();
                        userInfo.put("IRGKeepCenter" + exceptionName, t.getMessage());
                        onConnectionClosed(false, new IrgError(1002, "IRGKeepCenter" + exceptionName, userInfo));
                    }
                });

            }

            @Override
            public void onClosed(final WebSocket closedWebSocket, final int code, final String reason) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != null && webSocket != closedWebSocket) {
                            return;
                        }
                        onConnectionClosed(code == 1000, null);
                    }
                });
            }
        });
    }

    private OkHttpClient getHttpClient() {
        long interval = RemoteConfigManager.getIntegerOr(200, "libShared", "KeepCenter", "PingInterval");
        if (interval != pingIntervalSeconds) {
            pingIntervalSeconds = interval;
            httpClient = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).pingInterval(pingIntervalSeconds, TimeUnit.SECONDS).build();
        }
        return httpClient;
    }

    private void resetRetryState() {
        retryIntervalSeconds = RemoteConfigManager.getIntegerOr(10, "libShared", "KeepCenter", "InitialRetryTimeIntervalOnConnectionFailure");
        retryCount = 0;
    }

    private void increaseRetryInterval() {
        retryIntervalSeconds = retryIntervalSeconds * 2;
        retryIntervalSeconds = retryIntervalSeconds > MAX_RETRY_INTERVAL_SECONDS ? MAX_RETRY_INTERVAL_SECONDS : retryIntervalSeconds;
    }

    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    private void reconnectIfNeeded() {
        if (closed || connecting) {
            return;
        }
        connect();
    }
}
