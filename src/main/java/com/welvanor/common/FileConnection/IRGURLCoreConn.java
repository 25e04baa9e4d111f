/*
 * Adapts an IRGHttpConnection to the executor lifecycle. The constructor routes the connection's
 * data callback into onProgress and its finish callback into onSuccess or onFailed. onStart
 * launches the request asynchronously, and cancel stops both the executor and the connection.
 */
package com.welvanor.common.FileConnection;

import android.text.TextUtils;

import com.welvanor.common.Task.IRGTaskExecutor;
import com.welvanor.common.connection.IRGHttpConnection;
import com.telnevex.commons.utils.IrgError;

import java.net.HttpURLConnection;

public class IRGURLCoreConn extends IRGTaskExecutor {
    protected final String url;
    protected final IRGHttpConnection conn;

    protected IRGURLCoreConn(IRGHttpConnection conn) {
        this.url = conn.getURL();
        this.conn = conn;
        this.conn.setDataReceivedListener(new IRGHttpConnection.OnDataReceivedListener() {
            @Override
            public void onDataReceived(IRGHttpConnection irgConnection, byte[] data, long dataReceived, long totalDataExpected) {
                // Progress is 0 when the total is unknown (zero or less), 300 of 1200 bytes gives
                // 0.25, and any count at or past the total is clamped to 1.
                float progress;
                if (totalDataExpected <= 0) {
                    progress = 0;
                } else {
                    progress = dataReceived >= totalDataExpected ? 1 : (((float) dataReceived) / totalDataExpected);
                }
                onProgress(progress);
            }
        });
        this.conn.setConnectionFinishedListener(new IRGHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFailed(IRGHttpConnection irgConnection, IrgError error) {
                onFailed(error);
            }

            @Override
            public void onConnectionFinished(IRGHttpConnection irgConnection) {
                // Set before the outcome is checked, so tasks report the connection as finished
                // even when the response counts as failed.
                executeFinished = true;
                int status = irgConnection.getResponseCode();

                if (irgConnection.isSucceeded()) {
                    onSuccess();
                } else {
                    // A failed response becomes an IrgError carrying the response code and an
                    // empty message.
                    onFailed(new IrgError(status, ""));
                }
            }
        });
    }

    IRGURLCoreConn(String url) {
        this(new IRGHttpConnection(url));
    }

    @Override
    protected void cancel() {
        // The executor is cancelled first, which marks it CANCELED and drops any pending result
        // delivery, and only then is the connection itself stopped.
        super.cancel();
        conn.cancel();
    }

    @Override
    protected void onStart() {
        // A null or empty url fails with code 404 and "url empty" without opening the connection,
        // and that failure still reaches the tasks later through onFailed's timer.
        if (TextUtils.isEmpty(url)) {
            onFailed(new IrgError(HttpURLConnection.HTTP_NOT_FOUND, "url empty"));
        } else {
            conn.startAsync();
        }
    }
}
