package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * The event directory request the directory's loaders make (CompassHttpClient GET, sent through
 * NetworkQueue, Volley and OkHttpStack) goes over HTTPS to the stand-in server, which the JVM trusts
 * through javax.net.ssl.trustStore, and reads back the events the server computed from its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationDelegate.class)
public class StandInDirectoryRequestTest {

    private static StandInServer server;
    private static String directoryUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        directoryUrl = server.start(0) + "/api/client/event_directory/Etm9gEc744/directory?agent=android";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void directoryPagesRunFromTheEventsNotEndedBackToThePastOnes() throws Exception {
        String today = LocalDate.now().toString();

        JSONObject firstPage = get(directoryUrl);
        List<String> current = names(firstPage);
        assertTrue(current.toString(), current.containsAll(Arrays.asList(
                "Harbour Museum: The Collection", "Northwind Developer Summit 2031")));
        // not the unpublished workshop: this request may not preview it
        assertFalse(current.contains("Northwind Partner Workshop 2031"));
        for (String endDate : field(firstPage, "end_date")) {
            assertTrue(endDate.compareTo(today) >= 0);
        }

        JSONObject pastPage = get(firstPage.getJSONObject("links").getString("prev"));
        assertTrue(names(pastPage).contains("Northwind Developer Summit 2023"));
        for (String endDate : field(pastPage, "end_date")) {
            assertTrue(endDate.compareTo(today) < 0);
        }
    }

    @Test
    public void searchGetsOnlyTheMatchingEvents() throws Exception {
        JSONObject page = get(directoryUrl + "&search=harbour");
        assertEquals(Arrays.asList("Harbour Museum: The Collection"), names(page));
        assertTrue(page.getJSONObject("links").isNull("prev"));
    }

    /** Sends a GET off the main thread, as the loaders do, while the main looper delivers Volley's answer. */
    private static JSONObject get(String url) throws Exception {
        HttpRequest request = CompassHttpClient.getInstance().get(url, null, null);
        FutureTask<HttpResult> sent = new FutureTask<>(request::waitForResponse);
        new Thread(sent).start();
        while (!sent.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        HttpResult result = sent.get();
        assertTrue("expected JSON, got " + result, result instanceof JsonHttpResult);
        assertEquals(200, result.statusCode);
        return ((JsonHttpResult) result).json;
    }

    private static List<String> names(JSONObject page) throws Exception {
        return field(page, "name");
    }

    private static List<String> field(JSONObject page, String name) throws Exception {
        JSONArray events = page.getJSONArray("events");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            values.add(events.getJSONObject(i).getString(name));
        }
        return values;
    }
}
