/*
 * Static entry points run a task list in three steps: a first posting phase, the inline tasks,
 * then a second posting phase. State shared across calls is the delayedTasks list. During run,
 * tasks flagged delayed are appended to it instead of executing, and runDelayedTasks later replays
 * them through the same steps and empties the list. Sequential tasks are chained so that each is
 * posted only after the previous one has finished on its own thread.
 */
package com.telnevex.framework.taskrunner;

import common.logging.core.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按阶段处理任务列表：先投递 runsFirst 的任务，再直接执行 runsInline 的任务，最后投递其余任务；
 * 标记为延迟的任务保存下来，在 runDelayedTasks 时再执行。
 */
public class IrgTaskRunner {

    private static final List<IrgTask> delayedTasks = new ArrayList<>();

    public static void run(List<IrgTask> tasks) {
        runBatch(tasks, false);
    }

    public static void runDelayedTasks() {
        if (!delayedTasks.isEmpty()) {
            runBatch(delayedTasks, true);
        }
    }

    private static void runBatch(List<IrgTask> tasks, boolean isDelayedTasks) {
        DebugLog.d("Run task batch, isDelayed: " + isDelayedTasks);
        // Phases order only the posting: runPhase returns once its first sequential task is
        // posted, so later tasks of that phase may still be pending while the inline tasks and the
        // second phase start.
        runPhase(tasks, isDelayedTasks, true);
        runInlineTasks(tasks, isDelayedTasks);
        runPhase(tasks, isDelayedTasks, false);

        if (isDelayedTasks) {
            // Clearing after all three steps is enough, since the sequential chain carries its own
            // lists.
            delayedTasks.clear();
        }
    }

    private static void runInlineTasks(List<IrgTask> tasks, boolean isDelayedTasks) {
        for (IrgTask task : tasks) {
            if (!task.runsInline()) {
                continue;
            }

            if (task.isDelayed() && !isDelayedTasks) {
                delayedTasks.add(task);
            } else {
                task.run();
            }
        }
    }

    private static void runPhase(List<IrgTask> tasks, boolean isDelayedTasks, boolean runsFirst) {
        List<IrgTask> sequentialTasks = new ArrayList<>();
        List<IrgTask> parallelTasks = new ArrayList<>();

        for (IrgTask task : tasks) {
            // Inline tasks are skipped here, and each other task goes to the phase that matches
            // its runsFirst answer; e.g. a background task built with delayed=true is stored
            // during run and then posted in the first phase of runDelayedTasks.
            if (task.runsInline() || task.runsFirst() != runsFirst) {
                continue;
            }

            if (task.isDelayed() && !isDelayedTasks) {
                delayedTasks.add(task);
            } else {
                distributeTask(task, sequentialTasks, parallelTasks);
            }
        }

        //对顺序任务排序，主线程任务排在前面
        Collections.sort(sequentialTasks, new Comparator<IrgTask>() {
            @Override
            public int compare(IrgTask lhs, IrgTask rhs) {
                // Collections.sort is stable, so main-thread tasks move ahead while each group
                // keeps its list order; for example [bgA, mainB, bgC] becomes [mainB, bgA, bgC].
                return lhs.isMainThread() && !rhs.isMainThread() ? -1 : !lhs.isMainThread() && rhs
                        .isMainThread() ? 1 : 0;
            }
        });

        runSequentially(sequentialTasks, parallelTasks);
    }

    private static void distributeTask(IrgTask task,
                                       List<IrgTask> sequentialTasks,
                                       List<IrgTask> parallelTasks) {
        if (task.isSequential()) {
            sequentialTasks.add(task);
        } else {
            parallelTasks.add(task);
        }
    }


    /**
     * 依次投递顺序任务，每个任务执行完后再投递下一个；并行任务在遇到第一个非主线程顺序任务时或顺序任务全部处理完后投递
     * @param sequentialTasks
     * @param parallelTasks
     */
    private static void runSequentially(final List<IrgTask> sequentialTasks,
                                       final List<IrgTask> parallelTasks) {
        //顺序任务已全部处理，投递剩下的并行任务
        if (sequentialTasks.isEmpty()) {
            for (IrgTask task : parallelTasks) {
                task.dispatch(task);
            }
        } else {
            // The wrapper runs the task and then recurses on the thread where the task ran, which
            // makes the next post wait for the previous task to finish.
            final IrgTask next = sequentialTasks.remove(0);

            //如果不是主线程的任务，先投递parallelTasks中的并行任务并清空
            if (!next.isMainThread()) {
                for (IrgTask task : parallelTasks) {
                    task.dispatch(task);
                }

                parallelTasks.clear();
            }

            next.dispatch(new Runnable() {
                @Override
                public void run() {
                    next.run();
                    runSequentially(sequentialTasks, parallelTasks);
                }
            });
        }
    }
}
