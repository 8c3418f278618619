/*
 * Carries only the status code that HttpClient read, with no headers or body.
 */
package com.elvovia.ad.internal.http;

public class HttpResponse {
    public final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
