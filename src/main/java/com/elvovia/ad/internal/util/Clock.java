/*
 * Each call reads the system time afresh; TaskExecutor is handed one in the tests.
 */
package com.elvovia.ad.internal.util;

/**
 * The wall clock in milliseconds. Not final, so a test may move time.
 */
public class Clock {
    public long now() {
        return System.currentTimeMillis();
    }
}
