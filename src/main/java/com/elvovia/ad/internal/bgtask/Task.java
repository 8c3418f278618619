/*
 * Base type for background tasks run by TaskExecutor, carrying a type, an earliest run time and
 * the number of attempts that have already failed.
 */
package com.elvovia.ad.internal.bgtask;

public abstract class Task {
    public final long runAfter;
    public final int retryCount;
    public final TaskType type;

    public enum TaskType {
        AdRequest,
        AdBeaconRequest,
        ErrorBeaconRequest,
        MediaUserAttributeRequest,
        VastBeaconRequest
    }

    public abstract boolean execute() throws Exception;

    public Task(TaskType type) {
        this.type = type;
        // A runAfter of 0 is at or before any clock time, so a new task is due at once.
        this.runAfter = 0L;
        this.retryCount = 0;
    }

    /**
     * Used for retries: runAfter is compared with Clock.now() in TaskExecutor, and retryCount
     * counts the earlier failed attempts.
     */
    public Task(TaskType type, long runAfter, int retryCount) {
        this.type = type;
        this.runAfter = runAfter;
        this.retryCount = retryCount;
    }
}
