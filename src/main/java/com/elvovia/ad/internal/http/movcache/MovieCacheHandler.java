/*
 * StateHolderTest shows that StateHolder calls onMediaConfigUpdated only for a state whose config
 * is non-null and differs from the previous one; volatile lets other threads see the latest write.
 */
package com.elvovia.ad.internal.http.movcache;

import android.support.annotation.Nullable;

import com.elvovia.ad.internal.cache.Observer;
import com.elvovia.ad.internal.media_config.MediaConfig;

/**
 * Watches a StateHolder and keeps the newest media config that it is handed.
 */
public class MovieCacheHandler implements Observer {
    @Nullable
    public volatile MediaConfig mediaConfig;

    public void onMediaConfigUpdated(@Nullable MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }
}
