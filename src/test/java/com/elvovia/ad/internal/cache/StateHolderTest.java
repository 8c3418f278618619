/*
 * Checks which state changes StateHolder hands to an observing MovieCacheHandler, and that
 * getStateHistory lists every state in order, starting with the initial one.
 */
package com.elvovia.ad.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elvovia.ad.internal.http.movcache.MovieCacheHandler;
import com.elvovia.ad.internal.media_config.MediaConfig;

import org.junit.Test;

import java.util.Arrays;

public class StateHolderTest {

    @Test
    public void onlyNewMediaConfigReachesHandlerAndHistoryKeepsOrder() {
        CacheState first = new CacheState(null);
        StateHolder holder = new StateHolder(first);
        MovieCacheHandler handler = new MovieCacheHandler();
        holder.observers.add(handler);
        MediaConfig config = new MediaConfig();
        CacheState second = new CacheState(config);
        holder.updateState(state -> second);
        assertSame(config, handler.mediaConfig);
        assertSame(second, holder.getState());

        // Resetting the field to null shows whether the next update reaches the handler: a third
        // state with the same config leaves it null, so no call was made.
        handler.mediaConfig = null;
        CacheState third = new CacheState(config);
        holder.updateState(state -> third);
        assertNull(handler.mediaConfig);
        // A state with a null config leaves the handler's config untouched.
        handler.mediaConfig = config;
        CacheState fourth = new CacheState(null);
        holder.updateState(state -> fourth);
        assertSame(config, handler.mediaConfig);
        assertEquals(Arrays.asList(first, second, third, fourth), holder.getStateHistory());
    }
}
