/*
 * Holds the map as given, without copying it, so later changes to the map appear in the URL that
 * BeaconUrlBuilder builds.
 */
package com.elvovia.ad.internal.beacon;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * One ad beacon: the query parameters that its URL carries.
 */
public class AdBeacon {
    @NonNull
    public final Map<String, String> parameters;

    public AdBeacon(@NonNull Map<String, String> parameters) {
        this.parameters = parameters;
    }
}
