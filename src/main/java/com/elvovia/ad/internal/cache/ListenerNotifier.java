/*
 * Posted to a CacheFile's handler, it swaps the file's listener list for an empty one while
 * holding the file's lock, then calls each taken listener with no lock held.
 */
package com.elvovia.ad.internal.cache;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners of a complete cache file, each once: they are taken off the file under its
 * lock.
 */
public class ListenerNotifier implements Runnable {
    @NonNull
    public final CacheFile cacheFile;

    public ListenerNotifier(@NonNull CacheFile cacheFile) {
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {
        List<CacheFile.Listener> listeners;
        // Because of the swap, a listener added while these are being called goes into the new
        // list, not the one being iterated.
        synchronized (this.cacheFile.lock) {
            listeners = this.cacheFile.listeners;
            this.cacheFile.listeners = new ArrayList<>();
        }
        for (CacheFile.Listener listener : listeners) {
            listener.onComplete(this.cacheFile);
        }
    }
}
