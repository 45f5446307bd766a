/*
 * Points the retry content provider at the http_retry table keyed by oid, with per-event URIs
 * built by the parent's getUri under a fixed authority and the httpRetry path.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(String eventOid) {
        return getUri("com.pelnenix.appEtm9gEc744.httpretry.provider", eventOid, "httpRetry");
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }
}
