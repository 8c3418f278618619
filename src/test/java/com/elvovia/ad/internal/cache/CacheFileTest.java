/*
 * Exercises CacheFile over real files in a temporary folder, with a 4-byte reader buffer and a
 * Handler on the main looper that each test idles to run posted work. It covers key, path and
 * size, chunked reads from an offset, the readable permission, one-time listener calls, the single
 * session and equality.
 */
package com.elvovia.ad.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.internal.storage.StorageItem;
import com.elvovia.ad.internal.storage.StorageReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private CacheFile cacheFile(String key, boolean temporary) {
        // Each call builds a fresh storage and CacheFile, so the equality test compares separate
        // instances.
        FileStorage storage = new FileStorage(this.folder.getRoot(), new StorageReader.Config(4));
        return new CacheFile(this.handler, new StorageItem(storage, key), temporary);
    }

    private File write(String key) throws Exception {
        // Every written file holds the 11 bytes of "hello world".
        return Files.write(new File(this.folder.getRoot(), key).toPath(), "hello world".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    public void givesKeyPathAndSize() throws Exception {
        File movie = write("movie");
        CacheFile file = cacheFile("movie", true);
        assertEquals("movie", file.getKey());
        assertEquals(movie.getAbsolutePath(), file.getPath());
        assertEquals(11, (int) file.getSize().value);
        // A missing file gives size 0 as a success, not a failure.
        assertEquals(0, (int) cacheFile("missing", true).getSize().value);
    }

    @Test
    public void readsFromOffsetThroughCallbacksOnHandler() throws Exception {
        write("movie");
        StringBuilder read = new StringBuilder();
        StorageReader.Callback callback = new StorageReader.Callback() {
            @Override
            public void onRead(byte[] data) {
                read.append('[').append(new String(data, StandardCharsets.UTF_8)).append(']');
            }

            @Override
            public void onComplete() {
                read.append("end");
            }

            @Override
            public void onError(SdkError error) {
                read.append(error.code);
            }
        };
        assertTrue(cacheFile("movie", true).read(6, callback).isSuccess);
        // Nothing is read until the looper runs.
        assertEquals("", read.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Offset 6 leaves "world", and 4-byte chunks give "worl" and "d", then the end.
        assertEquals("[worl][d]end", read.toString());
        // A missing file fails while opening, before anything is posted.
        assertEquals(ErrorCode.STORAGE_READER_OPEN_FAILED, cacheFile("missing", true).read(0, callback).error.code);
    }

    @Test
    public void setsReadableForAllUsersOrFailsWithCode() throws Exception {
        File movie = write("movie");
        CacheFile file = cacheFile("movie", true);
        assertTrue(file.setReadable(false).isSuccess);
        // Needs a file system with POSIX permissions, so that OTHERS_READ can be read back.
        assertFalse(Files.getPosixFilePermissions(movie.toPath()).contains(PosixFilePermission.OTHERS_READ));
        assertTrue(file.setReadable(true).isSuccess);
        assertTrue(Files.getPosixFilePermissions(movie.toPath()).contains(PosixFilePermission.OTHERS_READ));
        // Setting readable on a missing file fails with this code instead of throwing.
        assertEquals(ErrorCode.FIVE_DIRECTORY_SET_READABLE_FAILED, cacheFile("missing", true).setReadable(true).error.code);
    }

    @Test
    public void listenersAreToldOnceOnHandlerWhenComplete() throws Exception {
        List<String> told = new ArrayList<>();
        // The missing file never becomes complete in this test, so this listener is not told.
        cacheFile("missing", true).addListener(file -> told.add("missing"));
        write("movie");
        CacheFile movie = cacheFile("movie", true);
        movie.addListener(file -> told.add("first " + file.getKey()));
        assertTrue(told.isEmpty());
        // The first listener is told once here and is then gone, so the second idle tells only the
        // listener added after it.
        shadowOf(Looper.getMainLooper()).idle();
        movie.addListener(file -> told.add("second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first movie", "second"), told);
    }

    @Test
    public void oneSessionPerFileAndEqualityByKeyAndTemporaryFlag() {
        CacheFile file = cacheFile("movie", true);
        CacheSession session = file.getSession("http://localhost/movie", this.handler);
        // The second call returns the first session, even with another URL.
        assertSame(session, file.getSession("http://localhost/other", this.handler));
        assertSame(file, session.cacheFile);
        // Equality and hash code follow the key and the temporary flag, not the instance.
        assertEquals(file, cacheFile("movie", true));
        assertEquals(file.hashCode(), cacheFile("movie", true).hashCode());
        assertNotEquals(file, cacheFile("movie", false));
        assertNotEquals(file, cacheFile("other", true));
    }
}
