/*
 * Maps each key to the file it names under one directory and turns a SecurityException from a file
 * check into a Result failure carrying the file path; the reader config is stored for readers
 * opened on these files.
 */
package com.elvovia.ad.internal.storage;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.util.Result;

import java.io.File;

/**
 * Files kept in one directory, one file per key.
 */
public class FileStorage {
    @NonNull
    public final File directory;

    @NonNull
    public final StorageReader.Config readerConfig;

    public FileStorage(@NonNull File directory, @NonNull StorageReader.Config readerConfig) {
        this.directory = directory;
        this.readerConfig = readerConfig;
    }

    /**
     * Only builds the path; nothing on disk is checked or created.
     */
    @NonNull
    public File getFile(@NonNull String key) {
        return new File(this.directory, key);
    }

    public Result<Boolean> exists(@NonNull String key) {
        File file = getFile(key);
        try {
            return Result.success(file.exists());
        } catch (SecurityException e) {
            return Result.failure(new SdkError(ErrorCode.DIRECTORY_EXISTS_SECURITY_EXCEPTION, "File path: " + file.getPath(), e));
        }
    }

    /**
     * File.length gives 0 for a missing file, so a missing key succeeds with size 0 rather than
     * failing, as CacheFileTest shows.
     */
    public Result<Integer> getSize(@NonNull String key) {
        File file = getFile(key);
        try {
            return Result.success((int) file.length());
        } catch (SecurityException e) {
            return Result.failure(new SdkError(ErrorCode.DIRECTORY_GET_SIZE_SECURITY_EXCEPTION, "File path: " + file.getPath(), e));
        }
    }
}
