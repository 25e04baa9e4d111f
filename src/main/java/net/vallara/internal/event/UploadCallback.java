/*
 * Handles the HTTP result of one UploadTask and updates the event cache from it. A 200 reply
 * deletes the stored row of a retried event. Any other status goes to onConnectionFailed, which
 * stores the event only when it was new, so a failed retry keeps its existing row and is not
 * inserted twice.
 */
package net.vallara.internal.event;

import net.vallara.internal.base.http.HttpRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

class UploadCallback implements HttpRequest.ResponseListener {

    final UploadTask task;

    UploadCallback(UploadTask uploadTask) {
        this.task = uploadTask;
    }

    @Override
    public void onConnectionFinished(HttpRequest request) {
        AcbLog.debug("BasilEventRequestManager", "onConnectionFinished");
        // A null request makes this method do nothing.
        if (request != null && 200 == request.getResponseCode()) {
            if (!task.isNew && task.manager.dbHelper != null && task.dao != null) {
                task.manager.dbHelper.deleteEvent(task.dao);
            }
        }
        if (request != null && request.getResponseCode() != 200) {
            onConnectionFailed(request, new AcbError(request.getResponseCode(), request.getResponseMessage()));
        }
    }

    @Override
    public void onConnectionFailed(HttpRequest request, AcbError error) {

        if (task.isNew && task.manager.dbHelper != null) {
            // The stored row keeps the URL resolved at this moment.
            task.manager.dbHelper.insertEvent(task.manager.getUploadUrl(), task.eventJson);
        }
        AcbLog.debug("BasilEventRequestManager", "onConnectionFailed   " + request + "  AcbError  " + error);
    }
}
