/*
 * Checks each beacon task against a local JDK HttpServer. The server records the method, the path
 * with its query and the body of the last request, and answers with a settable status; each test
 * compares that record with what the task should send.
 */
package com.elvovia.ad.internal.bgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.Logger;
import com.elvovia.ad.internal.BeaconUrlBuilder;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.SdkError;
import com.elvovia.ad.internal.beacon.AdBeacon;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.http.HttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BeaconTaskTest {
    private HttpServer server;
    private String baseUrl;
    private volatile String received;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        this.server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        this.server.createContext("/", exchange -> {
            // Recorded as "METHOD URI BODY", so a request without a body ends with a space.
            this.received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(this.status, -1);
            exchange.close();
        });
        this.server.start();
        this.baseUrl = "http://localhost:" + this.server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    @Test
    public void adBeaconTaskGetsUrlBuiltFromBeacon() throws Exception {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("event", "impression");
        parameters.put("slot", "home & top");
        AdBeacon beacon = new AdBeacon(parameters);
        assertTrue(new AdBeaconTask(beacon, new BeaconUrlBuilder(this.baseUrl), new HttpClient()).execute());
        // The map keeps insertion order, and the space and ampersand are percent-encoded, so the
        // value stays one query parameter.
        assertEquals("GET /ad?event=impression&slot=home%20%26%20top ", this.received);
    }

    @Test
    public void errorBeaconTaskPostsPayload() throws Exception {
        ErrorBeacon beacon = new ErrorBeacon(new SdkError(ErrorCode.STORAGE_READER_READ_FAILED, "disk gone", null));
        assertTrue(new ErrorBeaconTask(beacon, new BeaconUrlBuilder(this.baseUrl), new HttpClient(), new Logger()).execute());
        // The code appears both in the query and in the posted JSON, while the message appears
        // only in the JSON.
        assertEquals("POST /error?code=STORAGE_READER_READ_FAILED {\"code\":\"STORAGE_READER_READ_FAILED\",\"message\":\"disk gone\"}", this.received);
    }

    @Test
    public void vastBeaconTaskGetsItsUrl() throws Exception {
        assertTrue(new VastBeaconTask(this.baseUrl + "/vast?event=start", new HttpClient()).execute());
        assertEquals("GET /vast?event=start ", this.received);
    }

    @Test
    public void otherStatusOrRefusedConnectionIsFalse() throws Exception {
        // A reachable server answering with status 500 makes the task return false.
        this.status = 500;
        assertFalse(new VastBeaconTask(this.baseUrl + "/vast", new HttpClient()).execute());
        // With the server stopped the connection is refused; HttpClient turns that into a failure,
        // and the task returns false rather than throwing.
        this.server.stop(0);
        assertFalse(new VastBeaconTask(this.baseUrl + "/vast", new HttpClient()).execute());
    }
}
