/*
 * Plain holder linking a CacheFile to a URL and Handler; CacheFileTest shows CacheFile.getSession
 * returns the same instance on later calls, whatever URL they pass.
 */
package com.elvovia.ad.internal.cache;

import android.os.Handler;
import android.support.annotation.NonNull;

/**
 * The one session of a cache file, made for the URL that it caches.
 */
public class CacheSession {
    @NonNull
    public final CacheFile cacheFile;

    @NonNull
    public final String url;

    @NonNull
    public final Handler handler;

    public CacheSession(@NonNull CacheFile cacheFile, @NonNull String url, @NonNull Handler handler) {
        this.cacheFile = cacheFile;
        this.url = url;
        this.handler = handler;
    }
}
