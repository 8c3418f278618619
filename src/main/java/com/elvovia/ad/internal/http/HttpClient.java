/*
 * Sends one request per call over HttpURLConnection and reports only the status code; the beacon
 * tasks decide which statuses count as sent, and BeaconTaskTest shows that 500 counts as not sent.
 */
package com.elvovia.ad.internal.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.util.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests. A refused connection or an I/O error gives a failure, never a throw.
 */
public class HttpClient {

    public Result<HttpResponse> request(@NonNull String url) {
        return request(url, "GET", null);
    }

    public Result<HttpResponse> request(@NonNull String url, @NonNull String method, @Nullable String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                // setDoOutput has to come before getOutputStream; with a null body no output
                // stream is opened at all.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the reply; every status, even 500,
            // is a success here, since only an IOException maps to failure.
            return Result.success(new HttpResponse(connection.getResponseCode()));
        } catch (IOException e) {
            // A refused connection arrives here as an IOException, and the URL in the message
            // shows which request failed.
            return Result.failure(new SdkError(ErrorCode.HTTP_REQUEST_FAILED, "URL: " + url, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
