/*
 * Checks the order in which IrgTaskRunner runs a mixed task list. A synchronous main-thread task
 * runs inline before run returns, whatever its list position. The asynchronous main-thread task
 * then runs before the serial background task. Tasks constructed with the extra true flag are held
 * until runDelayedTasks is called, for both main-thread and background kinds.
 */
package com.telnevex.framework.taskrunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrgTaskRunnerTest {
    /**
     * A copy-on-write list, because background tasks append to it from other threads while the
     * test reads it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    /**
     * Pumps the main looper and sleeps 20 ms up to 100 times, about 2 s, and returns silently if
     * the count is not reached.
     */
    private void awaitCount(int count) throws InterruptedException {
        for (int i = 0; i < 100 && ran.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void inlineTasksRunFirstThenTheChainAndDelayedTasksWait() throws Exception {
        IrgTaskRunner.run(Arrays.<IrgTask>asList(
                new IrgSerialBackgroundTask("background", record("background")),
                new IrgAsyncMainThreadTask("main", record("main")),
                new IrgSyncMainThreadTask("inline", record("inline")),
                new IrgAsyncMainThreadTask("later", record("later"), true)));
        // Checked right after run returns, with no looper pumping, so only a task run inline can
        // be present.
        assertEquals(Arrays.asList("inline"), ran);

        awaitCount(3);
        assertEquals(Arrays.asList("inline", "main", "background"), ran);

        IrgTaskRunner.runDelayedTasks();
        awaitCount(4);
        assertEquals(Arrays.asList("inline", "main", "background", "later"), ran);
    }

    @Test
    public void delayedBackgroundTasksWaitForTheDelayedRun() throws Exception {
        IrgTaskRunner.run(Arrays.<IrgTask>asList(
                new IrgSerialBackgroundTask("serial", record("serial"), true),
                new IrgParallelBackgroundTask("parallel", record("parallel"), true)));
        // The 200 ms wait gives background threads time to run anything that was not held back.
        Thread.sleep(200);
        assertEquals(0, ran.size());

        IrgTaskRunner.runDelayedTasks();
        awaitCount(2);
        // Only the count is checked, so the order of the serial and the parallel task is left
        // open.
        assertEquals(2, ran.size());
    }
}
