/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): told what the user did in the dislike dialog. */
package com.bytedance.msdk.api;

public interface TTDislikeCallback {
    void onShow();

    void onSelected(int position, String reason);

    void onCancel();

    void onRefuse();
}
