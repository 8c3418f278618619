/*
 * Wraps one StorageItem, a file stored under a key, for the cache. It adds a lock-guarded list of
 * completion listeners and one CacheSession that is created lazily. Reads open a StorageReader
 * whose callbacks go through the handler. Size, path and permission lookups turn storage failures
 * into Result values instead of throwing. Two instances are equal when their key and their
 * temporary flag match.
 */
package com.elvovia.ad.internal.cache;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.storage.StorageItem;
import com.elvovia.ad.internal.storage.StorageReader;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheFile {
    /**
     * Guards listeners and session; the completion check and the posting in addListener run
     * outside it.
     */
    public final Object lock = new Object();

    @NonNull
    public final Handler handler;

    @NonNull
    public List<Listener> listeners;

    /**
     * Null until the first getSession call.
     */
    @Nullable
    public CacheSession session;

    @NonNull
    public final StorageItem storage;
    public final boolean temporary;

    public interface Callback {

        void onComplete();

        void onError(@NonNull SdkError error);
    }

    public interface Listener {

        void onComplete(@NonNull CacheFile cacheFile);
    }

    public CacheFile(@NonNull Handler handler, @NonNull StorageItem storage, boolean isMovieCache) {
        this.handler = handler;
        this.storage = storage;
        this.temporary = isMovieCache;
        this.listeners = new ArrayList<>();
        this.session = null;
    }

    /**
     * Only one session exists per file: the url and handler from the first call build it, and
     * later calls get that session back whatever they pass.
     */
    @NonNull
    public CacheSession getSession(@NonNull String url, @NonNull Handler handler) {
        synchronized (this.lock) {
            if (this.session == null) {
                this.session = new CacheSession(this, url, handler);
            }
            return this.session;
        }
    }

    public String getKey() {
        return this.storage.key;
    }

    /**
     * Returns null when getAbsolutePath throws SecurityException; the error held in the Result is
     * dropped here.
     */
    @Nullable
    public String getPath() {
        Result<String> filePathResult;
        StorageItem item = this.storage;
        File file = item.fileStorage.getFile(item.key);
        try {
            filePathResult = Result.success(file.getAbsolutePath());
        } catch (SecurityException e) {
            filePathResult = Result.failure(new SdkError(ErrorCode.FIVE_DIRECTORY_GET_ABSOLUTE_PATH_FAILED, e));
        }
        if (filePathResult.isSuccess) {
            return filePathResult.value;
        }
        return null;
    }

    /**
     * Reading starts offset bytes into the file, using the file storage's own reader
     * configuration.
     */
    public Result<StorageReader> read(int offset, @NonNull StorageReader.Callback callback) {
        StorageItem item = this.storage;
        return StorageReader.open(item.fileStorage.getFile(item.key), offset, this.handler, callback, item.fileStorage.readerConfig);
    }

    /**
     * A missing file reports size 0, so it cannot be told apart from an empty file; only a failed
     * existence check gives a failure.
     */
    public Result<Integer> getSize() {
        Result<Boolean> fileExistsResult = this.storage.fileStorage.exists(this.storage.key);
        if (!fileExistsResult.isSuccess) {
            return Result.failure(fileExistsResult.error);
        }
        if (fileExistsResult.value) {
            return this.storage.fileStorage.getSize(this.storage.key);
        }
        return Result.success(0);
    }

    public void addListener(@NonNull Listener listener) {
        synchronized (this.lock) {
            this.listeners.add(listener);
        }
        // If the storage is already complete, a ListenerNotifier is posted so that a late listener
        // still learns of completion; it runs later on the handler's thread, not within this call.
        if (this.storage.isComplete()) {
            this.handler.post(new ListenerNotifier(this));
        }
    }

    /**
     * Passing false for ownerOnly applies the setting to all users, not just the owner. The three
     * failure cases are a failed existence check, setReadable returning false, and a
     * SecurityException.
     */
    public VoidResult setReadable(boolean readable) {
        VoidResult result;
        StorageItem item = this.storage;
        Result<Boolean> checkExistenceResult = item.fileStorage.exists(item.key);
        if (!checkExistenceResult.isSuccess) {
            return VoidResult.failure(checkExistenceResult.error);
        }
        File file = item.fileStorage.getFile(item.key);
        try {
            if (file.setReadable(readable, false)) {
                result = VoidResult.success();
            } else {
                result = VoidResult.failure(new SdkError(ErrorCode.FIVE_DIRECTORY_SET_READABLE_FAILED, "File path: " + file.getAbsolutePath(), null));
            }
        } catch (SecurityException e) {
            result = VoidResult.failure(new SdkError(ErrorCode.FIVE_DIRECTORY_SET_READABLE_SECURITY_EXCEPTION, "File path: " + file.getAbsolutePath(), e));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CacheFile.class != o.getClass()) {
            return false;
        }
        CacheFile other = (CacheFile) o;
        if (this.temporary != other.temporary) {
            return false;
        }
        return other.getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares; for a key hash h, a temporary file gives 31h + 1
        // and any other gives 31h.
        return getKey().hashCode() * 31 + (this.temporary ? 1 : 0);
    }
}
