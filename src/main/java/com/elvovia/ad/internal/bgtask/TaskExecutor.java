/*
 * Runs background Tasks on workerCount threads, each looping in workLoop. Each loop moves due
 * waitingTasks into readyTasks, takes one task and runs it. On failure it either drops the task or
 * has scheduleRetry add a delayed copy to waitingTasks. When no task is ready, awaitTasks blocks
 * the worker until the earliest waiting task falls due or wakeWorkers is called. startWorkers must
 * run first: until all workers are registered, both waking and waiting return at once.
 */
package com.elvovia.ad.internal.bgtask;

import android.support.annotation.NonNull;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.util.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Fixed pool of worker threads sharing one deque of ready tasks and one list of delayed retries. A
 * worker that finds nothing to run waits on its own lock until woken or until the earliest waiting
 * task falls due.
 */
public class TaskExecutor {
    @NonNull
    public final Clock clock;
    @NonNull
    public final Logger logger;
    public static final String tag = TaskExecutor.class.toString();
    public final List<Worker> workers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Tasks that may run now; workers take from the head, and due retries are appended at the
     * tail.
     */
    public final BlockingDeque<Task> readyTasks = new LinkedBlockingDeque<>();
    /**
     * Delayed retries. The first worker loop that sees a task's runAfter at or before the clock
     * time moves it to readyTasks.
     */
    public final List<Task> waitingTasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * wakeWorkers and awaitWorker compare the size of workers with this count to tell whether
     * startup has finished.
     */
    public final int workerCount;

    /**
     * Gives each worker thread its own monitor so that a wake reaches that thread; wake and await
     * must use the same lock for the woken flag to hold.
     */
    public static class Worker {
        public final Thread thread;
        @NonNull
        public final Object lock = new Object();
        // Set by each wake and cleared by the next wait, so a wake that comes before the wait is kept.
        public boolean woken;

        public Worker(Thread thread) {
            this.thread = thread;
        }

        public void wake() {
            synchronized (this.lock) {
                this.woken = true;
                this.lock.notify();
            }
        }

        public void await(long durationMillis) throws InterruptedException {
            synchronized (this.lock) {
                if (!this.woken) {
                    this.lock.wait(durationMillis);
                }
                this.woken = false;
            }
        }
    }

    /**
     * Wakes every worker so that each rescans the task lists; until all workerCount workers are
     * registered, it only logs.
     */
    public void wakeWorkers() {
        if (this.workers.size() != this.workerCount) {
            this.logger.debug(tag, "workers have not started yet.");
            return;
        }
        for (Worker worker : this.workers) {
            worker.wake();
        }
    }

    /**
     * Blocks only the calling thread's own Worker. Until every worker is registered, it returns at
     * once, so the worker loops and polls again instead of blocking.
     */
    public final void awaitWorker(long durationMillis) throws InterruptedException {
        if (this.workers.size() != this.workerCount) {
            return;
        }
        for (Worker worker : this.workers) {
            if (worker.thread == Thread.currentThread()) {
                worker.await(durationMillis);
            }
        }
    }

    /**
     * Wraps the failed task in a new Task with the same type, retryCount one higher and a later
     * runAfter. Running the wrapper runs the failed task again, so nested retries all delegate to
     * the first task.
     */
    public final void scheduleRetry(@NonNull final Task task, long now) throws InterruptedException {
        // The retry delay doubles with each attempt
        long retryMilliseconds = 60000L << task.retryCount;
        Task retry = new Task(task.type, now + retryMilliseconds, task.retryCount + 1) {
            @Override
            public boolean execute() throws Exception {
                return task.execute();
            }
        };
        // Placement sets only the order: workLoop moves due tasks in list order, so an ad beacon
        // retry due at the same time as others is queued ahead of them.
        switch (retry.type) {
            case AdBeaconRequest:
                this.logger.debug(tag, Thread.currentThread().getId() + ": failure: this task will be retried after " + retryMilliseconds + " milliseconds");
                // The retry waits until runAfter, listed first among the waiting tasks.
                this.waitingTasks.add(0, retry);
                return;
            default:
                this.logger.debug(tag, Thread.currentThread().getId() + ": failure: this task will be going to enqueue to waitingTasks");
                this.waitingTasks.add(retry);
                return;
        }
    }

    public final void awaitTasks(long now) throws InterruptedException {
        this.logger.debug(tag, Thread.currentThread().getId() + ": wait");
        if (!this.waitingTasks.isEmpty()) {
            // Wait until the earliest waiting task is due.
            long runAfter = this.waitingTasks.get(0).runAfter;
            synchronized (this.waitingTasks) {
                for (Task waiting : this.waitingTasks) {
                    runAfter = Math.min(runAfter, waiting.runAfter);
                }
            }
            // The timeout is the gap to the earliest runAfter; a task due at now + 60000 makes the
            // worker sleep for up to 60000 ms unless it is woken first.
            awaitWorker(runAfter - now);
        } else {
            // A zero timeout makes Object.wait block with no limit, so the worker sleeps until it
            // is woken.
            awaitWorker(0L);
        }
        this.logger.debug(tag, Thread.currentThread().getId() + ": wake up");
    }

    public final void workLoop() {
        while (true) {
            try {
                long now = this.clock.now();
                List<Task> awokenTasks = new ArrayList<>();
                // Collect due tasks first and remove them afterwards, holding the list's lock so
                // no other worker changes it or takes the same tasks meanwhile.
                synchronized (this.waitingTasks) {
                    for (Task waiting : this.waitingTasks) {
                        if (waiting.runAfter <= now) {
                            this.readyTasks.addLast(waiting);
                            awokenTasks.add(waiting);
                        }
                    }
                    this.waitingTasks.removeAll(awokenTasks);
                }
                Task task = null;
                // The loop polls again because another worker can empty the deque between isEmpty
                // and poll, and poll then returns null.
                while (task == null && !this.readyTasks.isEmpty()) {
                    task = this.readyTasks.poll();
                }
                if (task == null) {
                    awaitTasks(now);
                } else if (task.execute()) {
                    this.logger.debug(tag, Thread.currentThread().getId() + ": success: this task will be going to remove");
                } else if (task.retryCount >= 3) {
                    this.logger.debug(tag, Thread.currentThread().getId() + ": failure: this task will be going to remove because it reached NUM_RETRY (3)");
                } else {
                    scheduleRetry(task, now);
                }
            } catch (Exception e) {
                this.logger.logException(e);
            }
        }
    }

    public TaskExecutor(int workerCount, Clock clock, @NonNull Logger logger) {
        this.workerCount = workerCount;
        this.clock = clock;
        this.logger = logger;
    }

    public void startWorkers() {
        for (int i = 0; i < this.workerCount; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    TaskExecutor.this.workLoop();
                }
            });
            // Each thread starts before its Worker is added, so a thread can enter workLoop before
            // the workers list is full.
            thread.start();
            this.workers.add(new Worker(thread));
        }
    }
}
