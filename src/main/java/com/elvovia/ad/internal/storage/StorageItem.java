/*
 * Ties a key to the FileStorage it is checked against.
 */
package com.elvovia.ad.internal.storage;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.util.Result;

/**
 * One item in a file storage, named by its key. It is complete once its file is in storage.
 */
public class StorageItem {
    @NonNull
    public final FileStorage fileStorage;

    @NonNull
    public final String key;

    public StorageItem(@NonNull FileStorage fileStorage, @NonNull String key) {
        this.fileStorage = fileStorage;
        this.key = key;
    }

    /**
     * A failed check, such as one stopped by a SecurityException, counts as not complete and its
     * error is dropped; value is unboxed only after isSuccess, so a failure's null value is never
     * unboxed.
     */
    public boolean isComplete() {
        Result<Boolean> exists = this.fileStorage.exists(this.key);
        return exists.isSuccess && exists.value;
    }
}
