package net.vallara.etl;

import android.app.Application;
import android.content.Context;

import java.util.UUID;

/**
 * The application that the ad core runs in, set once by AcbSdk.initialize.
 */
public class AdsContext {

    private static volatile Application application;

    /** One id for each run of the process. */
    private static final String sessionId = UUID.randomUUID().toString();

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
