/*
 * Runs tasks with a limit on how many groups run at once. A group is a list of tasks sharing one
 * executor, matched by isEqualToTask against the group's first task. workList holds the running
 * groups, up to size of them, and waitList holds pending groups in order. addTask merges or
 * enqueues and may dispatch. dispatch moves groups from the head of waitList into workList and
 * starts them. removeTask, reached through a task's release, drops the task and schedules a new
 * dispatch.
 */
package com.welvanor.common.Task;

import java.util.ArrayList;
import java.util.List;

public class IRGTaskDispatcher {
    /**
     * By default at most 10 groups run at once.
     */
    private final static int DEFAULT_SIZE = 10;
    private List<List<IRGTask>> workList;
    private List<List<IRGTask>> waitList;

    private boolean autoDispatch;
    private IRGTaskTimer dispatchTimer;

    private int size;
    private boolean paused;

    public IRGTaskDispatcher() {
        this(DEFAULT_SIZE);
    }

    public IRGTaskDispatcher(int size) {
        this(size, true);
    }

    public IRGTaskDispatcher(int size, boolean autoDispatch) {
        this.size = size;
        workList = new ArrayList<>(size);
        waitList = new ArrayList<>();
        this.autoDispatch = autoDispatch;
    }

    private void dispatchIfNeeded() {
        if (autoDispatch) {
            dispatch();
        }
    }

    /**
     * Removes the task from the first group that holds it, and drops that group if it becomes
     * empty so it no longer takes a running slot.
     */
    private boolean removeFromList(IRGTask task, List<List<IRGTask>> lists) {
        boolean result = false;
        List<IRGTask> removeList = null;
        for (List<IRGTask> list : lists) {
            if (list.contains(task)) {
                removeList = list;
                removeList.remove(task);
                result = true;
                break;
            }
        }
        if (result) {
            if (removeList != null && removeList.isEmpty()) {
                lists.remove(removeList);
            }
        }
        return result;
    }

    /**
     * Only each group's first task is compared. On a match the task is attached to that group's
     * executor and appended to the group as a side effect, and the method returns the group index,
     * or -1 if nothing matched.
     */
    private int findMatchingListIndex(IRGTask task, List<List<IRGTask>> lists) {
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            List<IRGTask> list = lists.get(i);
            if (list.isEmpty()) {
                continue;
            }
            IRGTask curTask = list.get(0);
            if (task.isEqualToTask(curTask)) {
                index = i;
                task.attachExecutor(curTask.getExecutor());
                list.add(task);
                break;
            }
        }
        return index;
    }


    public void addTask(IRGTask task) {
        addTask(task, false);
    }

    public void addTask(IRGTask task, boolean highPriority) {
        if (task == null) {
            return;
        }

        // Set before matching so the task's release can reach this dispatcher.
        task.dispatcher = this;

        int index = findMatchingListIndex(task, workList);

        if (index >= 0) {
            return;
        } else {
            index = findMatchingListIndex(task, waitList);
            if (index < 0) {
                index = waitList.size();
                List<IRGTask> list = new ArrayList<>();
                list.add(task);
                waitList.add(list);
            }
            // Example: with 3 waiting groups, a new group lands at index 3 and a high-priority add
            // moves it to index 0, so it runs next. This also applies when the task merged into an
            // existing waiting group.
            if (highPriority && index != 0) {
                List<IRGTask> list = waitList.remove(index);
                waitList.add(0, list);
            }
        }
        dispatchIfNeeded();
    }

    public void cleanDispatcher() {
        waitList.clear();

        // cancel will change workList, so iterator does not work here
        while (!workList.isEmpty()) {
            List<IRGTask> group = workList.get(0);
            // Each cancel releases the task, which removes it from this group and removes the
            // group from workList once it is empty, and that is what ends both loops. waitList is
            // cleared first so the dispatch scheduled by those removals has nothing to start.
            while (!group.isEmpty()) {
                IRGTask task = group.get(0);
                task.cancel();
            }
        }
    }

    /**
     * Waiting groups are dropped without cancelling their tasks, so no listener is called for
     * them.
     */
    public void cleanPendingTasks() {
        waitList.clear();
    }

    /**
     * A task with a null tag never matches, so containsTask(null) returns false.
     */
    public boolean containsTask(Object tag) {
        for (List<IRGTask> list : workList) {
            for (IRGTask task : list) {
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    return true;
                }
            }
        }
        for (List<IRGTask> list : waitList) {
            for (IRGTask task : list) {
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: with size 2, one running group and three waiting, exactly one group is moved and
     * started. The loop iterates a copy so that changes to the group while its tasks start do not
     * disturb it.
     */
    protected void dispatch() {
        if (paused) {
            return;
        }
        while (workList.size() < size && waitList.size() > 0) {
            List<IRGTask> list = waitList.get(0);
            waitList.remove(0);
            workList.add(list);
            List<IRGTask> taskList = new ArrayList<>(list);
            for (IRGTask task : taskList) {
                task.start();
            }
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * Running matches come first, followed by waiting matches.
     */
    public List<IRGTask> getTasks(Object tag) {
        List<IRGTask> result = new ArrayList<>();
        for (List<IRGTask> list : workList) {
            for (IRGTask task : list) {
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    result.add(task);
                }
            }
        }
        for (List<IRGTask> list : waitList) {
            for (IRGTask task : list) {
                if (task.getTag() != null && task.getTag().equals(tag)) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public int getTotalCount() {
        int result = 0;
        for (List<IRGTask> list : workList) {
            result += list.size();
        }
        // Waiting groups count per task too. For example, 2 running groups of 3 tasks plus 4
        // waiting groups of 1 task gives 10.
        for (List<IRGTask> list : waitList) {
            result += list.size();
        }
        return result;
    }

    /**
     * Only stops new groups from starting: running groups continue, and addTask still queues.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * A dispatch is always scheduled, even when the task was in neither list and even when
     * autoDispatch is false. Cancelling the previously scheduled dispatch collapses a burst of
     * removals into one later dispatch.
     */
    public void removeTask(IRGTask task) {
        if (!removeFromList(task, workList)) {
            removeFromList(task, waitList);
        }

        if (workList.isEmpty() && waitList.isEmpty()) {

        }
        if (dispatchTimer != null) {
            dispatchTimer.cancel();
        }
        dispatchTimer = new IRGTaskTimer();
        dispatchTimer.runAsync(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    /**
     * getTasks builds a fresh list, so cancelling, which edits the dispatcher's lists, does not
     * disturb this loop.
     */
    public void removeTasks(Object tag) {
        List<IRGTask> tasks = getTasks(tag);
        for (IRGTask task : tasks) {
            task.cancel();
        }
    }

    /**
     * Dispatches whether or not autoDispatch is on.
     */
    public void resume() {
        this.paused = false;
        dispatch();
    }

    /**
     * Raising the size can start several waiting groups at once when autoDispatch is on, while
     * lowering it stops no running group.
     */
    public void setSize(int size) {
        if (size != this.size) {
            this.size = size;
            dispatchIfNeeded();
        }
    }
}
