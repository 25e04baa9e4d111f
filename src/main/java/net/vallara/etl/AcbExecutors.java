package net.vallara.etl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Threads of the ad core: execute() runs on the main looper (loads create their Handler there and
 * their callbacks touch views), getHandler() posts to one background thread.
 */
public class AcbExecutors {

    private static volatile AcbExecutors instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler handler;

    public static AcbExecutors getInstance() {
        if (instance == null) {
            synchronized (AcbExecutors.class) {
                if (instance == null) {
                    instance = new AcbExecutors();
                }
            }
        }
        return instance;
    }

    /** Runs now when called on the main thread, else posts to it. */
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /** The background handler, for file, network and vendor SDK start-up work. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("acb-background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
