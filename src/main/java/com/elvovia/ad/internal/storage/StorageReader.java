/*
 * Streams a file to a callback in chunks: open skips to the offset and posts the reader, and each
 * run reads once, hands over a copy of the bytes read and reposts itself until end of file. Every
 * chunk is its own handler message, so callbacks run on the handler's thread and other messages
 * there can run between chunks.
 */
package com.elvovia.ad.internal.storage;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.util.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a file from an offset on the handler's thread, one chunk of the configured buffer size per
 * message, and hands each chunk, then the end or an error, to the callback.
 */
public class StorageReader implements Runnable {
    @NonNull
    public final FileInputStream input;

    @NonNull
    public final Handler handler;

    @NonNull
    public final Callback callback;

    /**
     * Reused by every run, so its length caps each chunk.
     */
    @NonNull
    public final byte[] buffer;

    public interface Callback {

        void onRead(@NonNull byte[] data);

        void onComplete();

        void onError(@NonNull SdkError error);
    }

    public static class Config {
        public final int bufferSize;

        public Config(int bufferSize) {
            this.bufferSize = bufferSize;
        }
    }

    public StorageReader(@NonNull FileInputStream input, @NonNull Handler handler, @NonNull Callback callback, @NonNull Config config) {
        this.input = input;
        this.handler = handler;
        this.callback = callback;
        this.buffer = new byte[config.bufferSize];
    }

    /**
     * Returns before any byte is read, because nothing reaches the callback until the handler's
     * looper runs the posted message; a missing file fails here with STORAGE_READER_OPEN_FAILED.
     */
    public static Result<StorageReader> open(@NonNull File file, int offset, @NonNull Handler handler, @NonNull Callback callback, @NonNull Config config) {
        try {
            FileInputStream input = new FileInputStream(file);
            input.skip(offset);
            StorageReader reader = new StorageReader(input, handler, callback, config);
            handler.post(reader);
            return Result.success(reader);
        } catch (IOException | SecurityException e) {
            return Result.failure(new SdkError(ErrorCode.STORAGE_READER_OPEN_FAILED, "File path: " + file.getPath(), e));
        }
    }

    @Override
    public void run() {
        try {
            // With buffer size 4 and offset 6 in the 11-byte "hello world", the runs give "worl",
            // then "d", then -1, which closes the stream and ends the read.
            int length = this.input.read(this.buffer);
            if (length < 0) {
                this.input.close();
                this.callback.onComplete();
                return;
            }
            // Copied because the next run overwrites the buffer and the last chunk may be shorter
            // than it.
            this.callback.onRead(Arrays.copyOf(this.buffer, length));
            this.handler.post(this);
        } catch (IOException e) {
            this.callback.onError(new SdkError(ErrorCode.STORAGE_READER_READ_FAILED, e));
        }
    }
}
