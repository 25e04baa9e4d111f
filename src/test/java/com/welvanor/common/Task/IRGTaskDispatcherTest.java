/*
 * Checks that a dispatcher allowed one running task merges equal tasks and queues the rest. Work
 * counts how often the dispatcher starts it, and finish() reports its success. Job ties a Work to
 * a key, writes that key (or key plus " failed") to the shared results list when its listener
 * hears the outcome, and counts as equal to any Job with the same key. The test adds three jobs,
 * finishes the first, and idles the main looper before it checks results and start counts.
 */
package com.welvanor.common.Task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telnevex.commons.utils.IrgError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGTaskDispatcherTest {
    private final List<String> results = new ArrayList<>();

    private static class Work extends IRGTaskExecutor {
        /**
         * Raised by each onStart call: 1 for the task that runs, 0 for one that was merged or is
         * still waiting.
         */
        int starts;

        @Override
        protected void onStart() {
            starts++;
        }

        void finish() {
            onSuccess();
        }
    }

    private class Job extends IRGTask {
        final String key;

        Job(Work work, final String key) {
            super(work);
            this.key = key;
            setOperationListener(new IRGTaskOperationListener() {
                @Override
                public void onSuccess() {
                    results.add(key);
                }

                @Override
                public void onFail(IrgError error) {
                    results.add(key + " failed");
                }
            });
        }

        @Override
        public boolean isEqualToTask(IRGTask task) {
            // Equality by key alone is what lets the second "a" job share the first one's run
            // instead of starting its own Work.
            return task instanceof Job && ((Job) task).key.equals(key);
        }
    }

    @Test
    public void equalTasksShareOneRunAndOthersWaitForASlot() {
        // A capacity of 1 lets only one task run at a time, so "b" cannot start until "a" ends.
        IRGTaskDispatcher dispatcher = new IRGTaskDispatcher(1);
        Work first = new Work();
        Work second = new Work();
        Work other = new Work();
        dispatcher.addTask(new Job(first, "a"));
        dispatcher.addTask(new Job(second, "a"));
        dispatcher.addTask(new Job(other, "b"));
        assertEquals(1, first.starts);
        assertEquals(0, second.starts);
        assertEquals(0, other.starts);
        // The count includes all three added tasks: the running one, the merged duplicate and the
        // waiting one.
        assertEquals(3, dispatcher.getTotalCount());

        first.finish();
        // Pending main-looper work runs here, so listener callbacks and the start of the next task
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // One success of first's Work reaches both "a" listeners, although second's Work never
        // started.
        assertEquals("[a, a]", results.toString());
        assertEquals(1, other.starts);
    }
}
