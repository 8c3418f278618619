package com.elvovia.ad.internal.bgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
        final CountDownLatch ran = new CountDownLatch(1);
        final boolean result;

        CountingTask(TaskType type, int retryCount, boolean result) {
            super(type, 0L, retryCount);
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
        CountingTask task = new CountingTask(Task.TaskType.VastBeaconRequest, 0, true);
        executor.startWorkers();
        executor.readyTasks.add(task);
        executor.wakeWorkers();
        assertTrue(task.ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedTasksAreRetriedOrDropped() throws Exception {
        TaskExecutor executor = new TaskExecutor(0, new Clock(), new Logger());
        CountingTask failed = new CountingTask(Task.TaskType.ErrorBeaconRequest, 1, false);
        executor.scheduleRetry(failed, 1000L);
        Task waiting = executor.waitingTasks.get(0);
        assertEquals(1000L + 120000L, waiting.runAfter);
        assertEquals(2, waiting.retryCount);
        waiting.execute();
        assertEquals(0, failed.ran.getCount());

        Task queued = new CountingTask(Task.TaskType.AdBeaconRequest, 0, true);
        executor.readyTasks.add(queued);
        executor.scheduleRetry(new CountingTask(Task.TaskType.AdBeaconRequest, 0, false), 1000L);
        assertEquals(1, executor.readyTasks.peekFirst().retryCount);
        assertSame(queued, executor.readyTasks.peekLast());

        TaskExecutor running = new TaskExecutor(1, new Clock(), new Logger());
        CountingTask exhausted = new CountingTask(Task.TaskType.ErrorBeaconRequest, 3, false);
        CountingTask next = new CountingTask(Task.TaskType.ErrorBeaconRequest, 0, true);
        running.readyTasks.add(exhausted);
        running.readyTasks.add(next);
        running.startWorkers();
        assertTrue(next.ran.await(5, TimeUnit.SECONDS));
        assertEquals(0, exhausted.ran.getCount());
        assertTrue(running.waitingTasks.isEmpty());
    }
}
