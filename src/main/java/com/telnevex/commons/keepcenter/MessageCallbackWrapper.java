/*
 * Bundles a message with the callback for its result and the handler chosen for that callback, so
 * the three travel together as one record whose fields are all final and set once.
 */
package com.telnevex.commons.keepcenter;

import android.os.Handler;

/**
 * A message waiting to be sent or answered, with where its result goes.
 */
class MessageCallbackWrapper {
    private final Handler handler;
    private final IRGKeepCenterMessage message;
    private final IRGKeepCenter.IMessageSendingCallback callback;

    MessageCallbackWrapper(Handler handler, IRGKeepCenterMessage message, IRGKeepCenter.IMessageSendingCallback callback) {
        this.handler = handler;
        this.message = message;
        this.callback = callback;
    }

    Handler getHandler() {
        return handler;
    }

    IRGKeepCenterMessage getMessage() {
        return message;
    }

    IRGKeepCenter.IMessageSendingCallback getCallback() {
        return callback;
    }
}
