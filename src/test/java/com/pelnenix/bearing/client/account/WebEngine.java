package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a web view's engine, since under Robolectric a WebView loads nothing: it fetches what the app loads into
 * its web view from the stand-in server, and hands each redirect and each link tapped to the app's WebViewClient,
 * as a WebView would.
 */
public final class WebEngine {

    private final WebView view;
    /**
     * URL of the page shown. Tapped links resolve against it.
     */
    private String url;
    /**
     * Null until a page has loaded, so tap needs a load first.
     */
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
        // Matches only links written exactly as <a href="...">text</a>, with double quotes and no
        // other attributes.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(linkText) + "</a>").matcher(page);
        assertTrue(linkText + " on " + page, link.find());
        String target = URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString();
        // As a WebView does, the client may take a tapped link before it is loaded.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, target) ? null : go(target);
    }

    private String go(String target) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Loops until a page that is not a redirect arrives or the client takes a target. A
        // redirect loop never ends.
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            // Redirects are followed here one at a time, so each target is offered to the client
            // first.
            connection.setInstanceFollowRedirects(false);
            // Any status other than 3xx is taken as the page. getInputStream throws IOException
            // for 4xx and 5xx.
            if (connection.getResponseCode() / 100 != 3) {
                url = target;
                page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                client.onPageFinished(view, url);
                return page;
            }
            // Location may be relative, so it is resolved against the URL that redirected.
            target = URI.create(target).resolve(connection.getHeaderField("Location")).toString();
            if (client.shouldOverrideUrlLoading(view, target)) {
                return null;
            }
        }
    }
}
