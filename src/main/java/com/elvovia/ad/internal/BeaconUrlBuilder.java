/*
 * Turns beacons into request URLs under one base: an ad beacon becomes base/ad with each parameter
 * as a query pair, and an error beacon becomes base/error with only its code in the query.
 */
package com.elvovia.ad.internal;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.elvovia.ad.internal.beacon.AdBeacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;

import java.util.Map;

/**
 * Builds beacon URLs under the beacon server's base URL, which the app's settings give.
 */
public class BeaconUrlBuilder {
    @NonNull
    public final String baseUrl;

    public BeaconUrlBuilder(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String buildUrl(@NonNull AdBeacon beacon) {
        Uri.Builder builder = Uri.parse(this.baseUrl).buildUpon().appendPath("ad");
        // Pairs follow the map's iteration order and Uri.Builder percent-encodes them, so
        // event=impression then slot="home & top" gives ?event=impression&slot=home%20%26%20top.
        for (Map.Entry<String, String> parameter : beacon.parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    public String buildUrl(@NonNull ErrorBeacon beacon) {
        return Uri.parse(this.baseUrl).buildUpon().appendPath("error")
                .appendQueryParameter("code", beacon.payload.error.code.name()).build().toString();
    }
}
