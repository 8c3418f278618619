/*
 * Stateless wrapper over android.util.Log, so callers can subclass it to see debug lines, as
 * TaskExecutorTest does.
 */
package com.elvovia.ad;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Writes the library's debug lines and caught exceptions to android.util.Log.
 */
public class Logger {
    /**
     * Exceptions always log under this class-name tag, while debug lines take the caller's tag.
     */
    public static final String tag = Logger.class.getName();

    public void debug(@NonNull String tag, @NonNull String message) {
        Log.d(tag, message);
    }

    public void logException(@NonNull Exception e) {
        Log.e(tag, "caught exception", e);
    }
}
