/*
 * Sends a plain request to a URL exactly as given, with no URL building. It counts only a
 * completed request with status 200 as success, so TaskExecutor retries any other outcome.
 */
package com.elvovia.ad.internal.bgtask;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResponse;
import com.elvovia.ad.internal.util.Result;

public class VastBeaconTask extends Task {

    @NonNull
    public final HttpClient httpClient;

    @NonNull
    public final String url;

    public VastBeaconTask(@NonNull String url, @NonNull HttpClient httpClient) {
        super(Task.TaskType.VastBeaconRequest);
        this.url = url;
        this.httpClient = httpClient;
    }

    @Override
    public boolean execute() throws Exception {
        Result<HttpResponse> result = this.httpClient.request(this.url);
        return result.isSuccess && result.value.statusCode == 200;
    }
}
