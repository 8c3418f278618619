/*
 * Result without a value: the private constructor leaves only success, with a null error, and
 * failure, with its error; CacheFile.setReadable returns one in CacheFileTest.
 */
package com.elvovia.ad.internal.util;

import android.support.annotation.Nullable;

import com.elvovia.ad.internal.SdkError;

/**
 * Success, or the error of an operation that gives no value.
 */
public final class VoidResult {
    public final boolean isSuccess;

    @Nullable
    public final SdkError error;

    private VoidResult(boolean isSuccess, @Nullable SdkError error) {
        this.isSuccess = isSuccess;
        this.error = error;
    }

    public static VoidResult success() {
        return new VoidResult(true, null);
    }

    public static VoidResult failure(SdkError error) {
        return new VoidResult(false, error);
    }
}
