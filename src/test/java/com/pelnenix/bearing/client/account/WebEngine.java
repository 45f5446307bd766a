package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays a web view's engine, since under Robolectric a WebView loads nothing: it fetches what the app loads into
 * its web view from the stand-in server, and hands each redirect and each link tapped to the app's WebViewClient,
 * as a WebView would.
 */
public final class WebEngine {

    private final WebView view;
    private String url;
    private String page;

    public WebEngine(WebView view) {
        this.view = view;
    }

    /** Loads what the app last asked its web view to load; returns the page, or null if the app took the navigation. */
    public String load() throws IOException {
        return go(shadowOf(view).getLastLoadedUrl());
    }

    /** Taps the link of the page shown whose text is the one given, as the user would. */
    public String tap(String linkText) throws IOException {
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(linkText) + "</a>").matcher(page);
        assertTrue(linkText + " on " + page, link.find());
        String target = URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString();
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, target) ? null : go(target);
    }

    /**
     * Plays the system and the user at the login screen the activity asked for: starts it, logs in there as the
     * user named, lets the token be fetched and hands the screen's result back to the activity.
     */
    public static AuthenticationController logInAs(Activity from, String user) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        AuthenticationController login = Robolectric.buildActivity(AuthenticationController.class, asked.intent).setup().get();
        WebEngine web = new WebEngine(login.getWebView());
        web.load();
        assertNull(web.tap(user));
        for (int i = 0; i < 600 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(from).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private String go(String target) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (connection.getResponseCode() / 100 != 3) {
                url = target;
                page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                client.onPageFinished(view, url);
                return page;
            }
            target = URI.create(target).resolve(connection.getHeaderField("Location")).toString();
            if (client.shouldOverrideUrlLoading(view, target)) {
                return null;
            }
        }
    }
}
