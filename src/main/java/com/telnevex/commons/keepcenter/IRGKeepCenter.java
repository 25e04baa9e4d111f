package com.telnevex.commons.keepcenter;

import android.os.Handler;

import com.telnevex.commons.utils.IrgError;

import net.vallara.ads.base.config.RemoteConfigManager;

/**
 * The KeepCenter long connection: connect with the app name, domain and token, then send
 * messages and hear the server's through listeners. All work runs on the connection's own thread;
 * results come back on the handler given (the main thread when none).
 */
public class IRGKeepCenter {
    public enum IRGKeepCenterStatus {
        CLOSED, CONNECTING, CONNECTED
    }

    public interface IRGKeepCenterListener {
        void onKeepCenterReceivedMessage(IRGKeepCenterMessage message);

        void onKeepCenterConnected();

        void onKeepCenterDisconnected();

        void onKeepCenterFailure(IrgError error);
    }

    public interface IMessageSendingCallback {
        void onMessageSendingFinished(boolean succeeded, IRGKeepCenterMessage request, IRGKeepCenterMessage response, IrgError error);
    }

    private static IRGKeepCenter instance;
    private final OkKeepCenter okKeepCenter = new OkKeepCenter();

    private IRGKeepCenter() {
    }

    public static boolean isEnabled() {
        return RemoteConfigManager.getBooleanOr(false, "libShared", "KeepCenter", "Enabled");
    }

    public static synchronized IRGKeepCenter getInstance() {
        if (instance == null) {
            instance = new IRGKeepCenter();
        }
        return instance;
    }

    public void connect(final String appName, final String domain, final String token) {
        okKeepCenter.getHandler().post(new Runnable() {
            @Override
            public void run() {
                okKeepCenter.open(appName, domain, token);
            }
        });
    }

    public void send(final IRGKeepCenterMessage message, final IMessageSendingCallback callback, final Handler handler) {
        okKeepCenter.getHandler().post(new Runnable() {
            @Override
            public void run() {
                okKeepCenter.sendMessage(message, callback, handler);
            }
        });
    }

    public void addListener(IRGKeepCenterListener listener, Handler handler) {
        okKeepCenter.addListener(listener, handler);
    }
}
