/*
 * Made only through success or failure, so isSuccess tells which field holds meaning; a failure's
 * value is always null, which is why StorageItem checks isSuccess before unboxing a Boolean.
 */
package com.elvovia.ad.internal.util;

import android.support.annotation.Nullable;

import com.elvovia.ad.internal.SdkError;

/**
 * Either a value or the error that kept it from being made.
 */
public final class Result<T> {
    public final boolean isSuccess;

    @Nullable
    public final T value;

    @Nullable
    public final SdkError error;

    private Result(boolean isSuccess, @Nullable T value, @Nullable SdkError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(SdkError error) {
        return new Result<>(false, null, error);
    }
}
