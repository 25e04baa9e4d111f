/*
 * Sends one event's JSON as a POST, with a JSON content type, to the URL resolved when the task
 * runs. An UploadCallback that reads this task's fields receives the result. The task is posted to
 * the executor handler by EventRequestManager, and isNew and dao tell the callback whether to
 * store or delete the event afterwards.
 */
package net.vallara.internal.event;

import net.vallara.ads.adserver.model.EventDao;
import net.vallara.internal.base.http.HttpRequest;
import net.vallara.internal.base.http.HttpMethod;
import net.vallara.etl.AcbLog;

class UploadTask implements Runnable {

    final String eventJson;
    final boolean isNew;
    final EventDao dao;
    final EventRequestManager manager;

    UploadTask(EventRequestManager manager, String eventJson, boolean isNew,EventDao dao) {
        this.manager = manager;
        this.eventJson = eventJson;
        this.isNew = isNew;
        this.dao = dao;
    }

    @Override
    public void run() {
        HttpRequest request = new HttpRequest(manager.getUploadUrl(), HttpMethod.POST);

        request.addHeader("Content-Type", "application/json");
        request.setBody(eventJson);

        AcbLog.info("Jordan","basil: "+eventJson);

        request.setResponseListener(new UploadCallback(this));
        request.start();
    }
}
