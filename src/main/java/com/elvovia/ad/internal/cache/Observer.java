/*
 * Marker interface with no methods; StateHolder casts each observer to MovieCacheHandler.
 */
package com.elvovia.ad.internal.cache;

public interface Observer {
}
