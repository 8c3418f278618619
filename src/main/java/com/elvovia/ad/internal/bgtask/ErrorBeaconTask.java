/*
 * Sends one error beacon as a POST to a URL that BeaconUrlBuilder builds from the beacon, with the
 * beacon's serialized payload as the body. It logs the start of each attempt. It reports success
 * only for a completed request with status 200, so that TaskExecutor can decide whether to retry.
 */
package com.elvovia.ad.internal.bgtask;

import android.support.annotation.NonNull;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.BeaconUrlBuilder;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.util.Result;

public class ErrorBeaconTask extends Task {

    @NonNull
    public final ErrorBeacon beacon;

    @NonNull
    public final BeaconUrlBuilder beaconUrlBuilder;

    @NonNull
    public final HttpClient httpClient;

    @NonNull
    public final Logger logger;

    public ErrorBeaconTask(@NonNull ErrorBeacon beacon, @NonNull BeaconUrlBuilder beaconUrlBuilder, @NonNull HttpClient httpClient, @NonNull Logger logger) {
        super(Task.TaskType.ErrorBeaconRequest);
        this.beacon = beacon;
        this.beaconUrlBuilder = beaconUrlBuilder;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public boolean execute() throws Exception {
        this.logger.debug(ErrorBeaconTask.class.getName(), "start to send error beacon");
        String beaconURL = this.beaconUrlBuilder.buildUrl(this.beacon);
        Result<HttpResponse> result = this.httpClient.request(beaconURL, "POST", this.beacon.payload.serialize());
        // result.value is read only after isSuccess is true; any status other than 200, such as
        // 204, also counts as a failure.
        return result.isSuccess && result.value.statusCode == 200;
    }
}
