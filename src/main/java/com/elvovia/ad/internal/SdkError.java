/*
 * Immutable failure value shared by Result, VoidResult and error beacons: a required code, an
 * optional context message such as a URL or file path, and the optional throwable behind it.
 */
package com.elvovia.ad.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SdkError {
    @NonNull
    public final ErrorCode code;

    @Nullable
    public final String message;

    @Nullable
    public final Throwable cause;

    public SdkError(@NonNull ErrorCode code, @Nullable Throwable cause) {
        this(code, null, cause);
    }

    public SdkError(@NonNull ErrorCode code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }
}
