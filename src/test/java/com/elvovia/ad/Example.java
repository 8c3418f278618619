/*
 * Runs the library end to end under Robolectric. It queues three beacon tasks on a two-worker
 * TaskExecutor and waits for them, then reads a temporary cache file through CacheFile on the main
 * looper. Last, it pushes a state with a media config through StateHolder to a MovieCacheHandler.
 * Each step prints what it saw instead of asserting.
 */
package com.elvovia.ad;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.internal.BeaconUrlBuilder;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.beacon.AdBeacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.bgtask.AdBeaconTask;
import com.elvovia.ad.internal.bgtask.ErrorBeaconTask;
import com.elvovia.ad.internal.bgtask.Task;
import com.elvovia.ad.internal.bgtask.TaskExecutor;
import com.elvovia.ad.internal.bgtask.VastBeaconTask;
import com.elvovia.ad.internal.cache.CacheFile;
import com.elvovia.ad.internal.cache.CacheState;
import com.elvovia.ad.internal.cache.StateHolder;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.movcache.MovieCacheHandler;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.internal.storage.StorageItem;
import com.elvovia.ad.internal.storage.StorageReader;
import com.elvovia.ad.internal.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The example: plays the app's part under Robolectric, against the beacon server stand-in.
 * Run: mvn -q test -Dtest=Example -Dbeacon.url=http://localhost:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The beacon.url system property overrides the local default base URL.
        String beaconUrl = System.getProperty("beacon.url", "http://localhost:8080");
        Logger logger = new Logger();
        HttpClient httpClient = new HttpClient();
        BeaconUrlBuilder urlBuilder = new BeaconUrlBuilder(beaconUrl);
        TaskExecutor executor = new TaskExecutor(2, new Clock(), logger);
        // Workers start with nothing queued and idle until wakeWorkers below sends them to the
        // ready tasks.
        executor.startWorkers();
        Task[] beacons = {
                new AdBeaconTask(new AdBeacon(Collections.singletonMap("event", "impression")), urlBuilder, httpClient),
                new ErrorBeaconTask(new ErrorBeacon(new SdkError(ErrorCode.HTTP_REQUEST_FAILED, "example error", null)), urlBuilder, httpClient, logger),
                new VastBeaconTask(beaconUrl + "/vast?event=start", httpClient)};
        CountDownLatch sent = new CountDownLatch(beacons.length);
        for (Task beacon : beacons) {
            // Each beacon is wrapped in a task of the same type that prints its result and counts
            // the latch down, so the main thread knows when all three were tried.
            executor.readyTasks.add(new Task(beacon.type) {
                @Override
                public boolean execute() throws Exception {
                    // If execute throws, countDown is skipped and the await below ends only at its
                    // 10-second timeout.
                    boolean result = beacon.execute();
                    System.out.println(beacon.type + " sent: " + result);
                    sent.countDown();
                    return result;
                }
            });
        }
        executor.wakeWorkers();
        // The await's result is ignored, so a slow or absent server only delays the rest by up to
        // 10 seconds.
        sent.await(10, TimeUnit.SECONDS);

        File directory = Files.createTempDirectory("cache").toFile();
        // 19 bytes are written, so the size printed below is 19; with an 8-byte buffer the read
        // from offset 8 gives "movie by", then "tes", then the end.
        Files.write(new File(directory, "movie.mp4").toPath(), "example movie bytes".getBytes(StandardCharsets.UTF_8));
        FileStorage storage = new FileStorage(directory, new StorageReader.Config(8));
        // With a Handler on the main looper, reads and listener calls wait for idleMainLooper
        // below.
        CacheFile cacheFile = new CacheFile(new Handler(Looper.getMainLooper()), new StorageItem(storage, "movie.mp4"), true);
        System.out.println("cache file " + cacheFile.getKey() + " at " + cacheFile.getPath() + ", size " + cacheFile.getSize().value
                + ", set readable: " + cacheFile.setReadable(true).isSuccess);
        cacheFile.addListener(file -> System.out.println("listener: " + file.getKey() + " is complete"));
        cacheFile.read(8, new StorageReader.Callback() {
            @Override
            public void onRead(byte[] data) {
                System.out.println("read from offset 8: " + new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onComplete() {
                System.out.println("read: end");
            }

            @Override
            public void onError(SdkError error) {
                System.out.println("read failed: " + error.code);
            }
        });
        // Runs every message posted to the main looper, including each reposted read, so all
        // chunks, the end and the listener line print before this returns.
        ShadowLooper.idleMainLooper();

        CacheState first = new CacheState(null);
        StateHolder stateHolder = new StateHolder(first);
        MovieCacheHandler movieCacheHandler = new MovieCacheHandler();
        stateHolder.observers.add(movieCacheHandler);
        MediaConfig mediaConfig = new MediaConfig();
        // The new state carries a non-null config, unlike the initial one, so StateHolder passes
        // it to the handler; the history then holds both states, and the line prints true and 2.
        stateHolder.updateState(state -> new CacheState(mediaConfig));
        System.out.println("movie cache handler has the new media config: " + (movieCacheHandler.mediaConfig == mediaConfig)
                + ", states in history: " + stateHolder.getStateHistory().size());
    }
}
