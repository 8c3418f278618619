/*
 * Immutable snapshot kept by StateHolder; its media config may be null, as in the initial state of
 * the tests.
 */
package com.elvovia.ad.internal.cache;

import android.support.annotation.Nullable;

import com.elvovia.ad.internal.media_config.MediaConfig;

public class CacheState {
    @Nullable
    public final MediaConfig mediaConfig;

    public CacheState(@Nullable MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }
}
