/*
 * The code reaches the URL through BeaconUrlBuilder, while Payload.serialize gives the JSON body
 * that ErrorBeaconTask posts, as BeaconTaskTest shows.
 */
package com.elvovia.ad.internal.beacon;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.SdkError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error beacon, sent with the error's code and message as its JSON payload.
 */
public class ErrorBeacon {
    @NonNull
    public final Payload payload;

    public static class Payload {
        @NonNull
        public final SdkError error;

        public Payload(@NonNull SdkError error) {
            this.error = error;
        }

        /**
         * org.json's put removes the key for a null value, so an error without a message
         * serializes to just its code.
         */
        public String serialize() throws JSONException {
            return new JSONObject().put("code", this.error.code.name()).put("message", this.error.message).toString();
        }
    }

    public ErrorBeacon(@NonNull SdkError error) {
        this.payload = new Payload(error);
    }
}
