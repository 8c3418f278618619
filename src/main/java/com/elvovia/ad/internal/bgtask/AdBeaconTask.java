package com.elvovia.ad.internal.bgtask;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.BeaconUrlBuilder;
import com.elvovia.ad.internal.beacon.AdBeacon;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.util.Result;

/**
 * Sends one ad beacon as a plain request to a URL built from the beacon. Failed attempts are
 * retried first among the executor's waiting tasks.
 */
public class AdBeaconTask extends Task {

    @NonNull
    public final AdBeacon beacon;

    @NonNull
    public final BeaconUrlBuilder beaconUrlBuilder;

    @NonNull
    public final HttpClient httpClient;

    public AdBeaconTask(@NonNull AdBeacon beacon, @NonNull BeaconUrlBuilder beaconUrlBuilder, @NonNull HttpClient httpClient) {
        super(Task.TaskType.AdBeaconRequest);
        this.beacon = beacon;
        this.beaconUrlBuilder = beaconUrlBuilder;
        this.httpClient = httpClient;
    }

    @Override
    public boolean execute() throws Exception {
        String beaconURL = this.beaconUrlBuilder.buildUrl(this.beacon);
        Result<HttpResponse> result = this.httpClient.request(beaconURL);
        // Success means exactly status 200. Any other code is treated as failure.
        return result.isSuccess && result.value.statusCode == 200;
    }
}
