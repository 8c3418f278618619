/*
 * Drives TaskExecutor through its public queues and calls: readyTasks, waitingTasks, startWorkers,
 * wakeWorkers and scheduleRetry. CountingTask records through a latch that it ran and returns a
 * fixed result, so a test can wait on it and see whether it is retried.
 */
package com.elvovia.ad.internal.bgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    static class CountingTask extends Task {
        /**
         * Counts down on the first run; later runs leave it at zero.
         */
        final CountDownLatch ran = new CountDownLatch(1);
        final boolean result;

        CountingTask(TaskType type, long runAfter, int retryCount, boolean result) {
            super(type, runAfter, retryCount);
            this.result = result;
        }

        @Override
        public boolean execute() {
            this.ran.countDown();
            return this.result;
        }
    }

    @Test
    public void startedWorkerRunsQueuedTask() throws Exception {
        TaskExecutor executor = new TaskExecutor(1, new Clock(), new Logger());
        CountingTask task = new CountingTask(Task.TaskType.VastBeaconRequest, 0L, 0, true);
        executor.startWorkers();
        executor.readyTasks.add(task);
        executor.wakeWorkers();
        assertTrue(task.ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedTasksAreRetriedOrDropped() throws Exception {
        // With no workers, queued tasks stay where they are and can be inspected.
        TaskExecutor executor = new TaskExecutor(0, new Clock(), new Logger());
        CountingTask failed = new CountingTask(Task.TaskType.ErrorBeaconRequest, 0L, 1, false);
        // A failed task with retryCount 1 at time 1000 is queued to wait until 1000 + 120000 with
        // retryCount 2, wrapped in a new task whose execute runs the original.
        executor.scheduleRetry(failed, 1000L);
        Task waiting = executor.waitingTasks.get(0);
        assertEquals(1000L + 120000L, waiting.runAfter);
        assertEquals(2, waiting.retryCount);
        waiting.execute();
        assertEquals(0, failed.ran.getCount());

        // From retryCount 0 the wait is 60000, and the retry goes to waitingTasks, not readyTasks.
        executor.scheduleRetry(new CountingTask(Task.TaskType.AdBeaconRequest, 0L, 0, false), 1000L);
        assertTrue(executor.readyTasks.isEmpty());
        assertEquals(1000L + 60000L, executor.waitingTasks.get(0).runAfter);

        TaskExecutor running = new TaskExecutor(1, new Clock(), new Logger());
        CountingTask exhausted = new CountingTask(Task.TaskType.ErrorBeaconRequest, 0L, 3, false);
        CountingTask next = new CountingTask(Task.TaskType.ErrorBeaconRequest, 0L, 0, true);
        // A failing task already at retryCount 3 is dropped instead of rescheduled, and the worker
        // moves on to the next ready task.
        running.readyTasks.add(exhausted);
        running.readyTasks.add(next);
        running.startWorkers();
        assertTrue(next.ran.await(5, TimeUnit.SECONDS));
        assertEquals(0, exhausted.ran.getCount());
        assertTrue(running.waitingTasks.isEmpty());
    }

    @Test
    public void idleWorkerWakesForNewTaskAndEarliestRetry() throws Exception {
        final CountingTask queued = new CountingTask(Task.TaskType.VastBeaconRequest, 0L, 0, true);
        final TaskExecutor[] executor = new TaskExecutor[1];
        // The array lets the anonymous Logger reach the executor it is being passed to.
        executor[0] = new TaskExecutor(1, new Clock(), new Logger() {
            @Override
            public void debug(String tag, String message) {
                // The task comes after the worker found none and before it waits.
                if (message.endsWith(": wait") && executor[0].workers.size() == 1 && queued.ran.getCount() > 0) {
                    // Checking workers.size and the latch limits the injection to the first wait
                    // after the worker exists, so the test shows that a wake sent in that window
                    // is not lost.
                    executor[0].readyTasks.add(queued);
                    executor[0].wakeWorkers();
                }
            }
        });
        executor[0].startWorkers();
        assertTrue(queued.ran.await(5, TimeUnit.SECONDS));

        long now = System.currentTimeMillis();
        // The far retry is listed first, so the worker must wait by the earliest runAfter, not by
        // the first entry, for soon to run within 5 seconds.
        CountingTask soon = new CountingTask(Task.TaskType.ErrorBeaconRequest, now + 200L, 1, true);
        executor[0].waitingTasks.add(new CountingTask(Task.TaskType.ErrorBeaconRequest, now + 600000L, 1, true));
        executor[0].waitingTasks.add(soon);
        executor[0].wakeWorkers();
        assertTrue(soon.ran.await(5, TimeUnit.SECONDS));
    }
}
