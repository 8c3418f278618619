/*
 * Holds the current CacheState behind a lock. The state changes only through an Updater applied
 * under that lock, and each result is appended to a history. Observers are snapshotted under the
 * lock and told about a new non-null media config after it is released.
 */
package com.elvovia.ad.internal.cache;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.http.movcache.MovieCacheHandler;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.util.WeakList;

import java.util.List;

public class StateHolder {

    @NonNull
    public final Object lock = new Object();

    @NonNull
    public WeakList<Observer> observers;

    @NonNull
    public CacheState state;

    @NonNull
    public WeakList<CacheState> stateHistory;

    public interface Updater {
        CacheState update(CacheState state);
    }

    public StateHolder(@NonNull CacheState state) {
        this.state = state;
        this.stateHistory = new WeakList<>();
        this.stateHistory.add(state);
        this.observers = new WeakList<>();
    }

    /**
     * The updater runs while the lock is held, so concurrent updates apply one after another and
     * each sees the result of the previous one.
     */
    public void updateState(Updater updater) {
        CacheState oldState;
        CacheState newState;
        List<Observer> prevObservers;
        synchronized (this.lock) {
            oldState = this.state;
            newState = updater.update(oldState);
            this.state = newState;
            this.stateHistory.add(newState);
            // Copying the observer list under the lock fixes who is notified in this round, even
            // if observers change during the callbacks.
            prevObservers = this.observers.toList();
        }
        // Observers are only notified when the media config changed to a non-null value
        MediaConfig oldConfig = oldState.mediaConfig;
        MediaConfig newConfig = newState.mediaConfig;
        // The check compares references, so a different MediaConfig object with equal contents
        // still triggers notification. Every observer must be a MovieCacheHandler, or the cast
        // throws ClassCastException.
        if (oldConfig != newConfig && newConfig != null) {
            for (Observer observer : prevObservers) {
                ((MovieCacheHandler) observer).onMediaConfigUpdated(newConfig);
            }
        }
    }

    @NonNull
    public CacheState getState() {
        synchronized (this.lock) {
            return this.state;
        }
    }

    @NonNull
    public List<CacheState> getStateHistory() {
        synchronized (this.lock) {
            return this.stateHistory.toList();
        }
    }
}
