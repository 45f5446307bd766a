/*
 * Persists HTTP requests per event through HttpRetryContentProvider so they can be replayed later,
 * each instance wrapping one row as ContentValues under the keys oid, httpMethod, url, body,
 * context and callbackClassName. cacheRequest copies a request's details into a fresh row with a
 * generated oid and inserts it; entries reads back every row stored for an event; delete removes
 * one row by its oid. The HttpRequestDetails accessors read those keys back, parsing the stored
 * JSON text.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CachedHttpRetry implements HttpRequestDetails {

    private static final String TAG = CachedHttpRetry.class.getSimpleName();

    /**
     * Selects the provider URI used by save and delete; it is not written into the row.
     */
    private final String eventOid;

    private ContentValues contentValues;

    /**
     * Returns an empty list when the query gives no cursor or no rows; the finally block closes
     * the cursor on every path, including the early return.
     */
    public static List<CachedHttpRetry> entries(Context context, String eventOid) {
        Cursor cursor = context.getContentResolver()
                .query(HttpRetryContentProvider.getUri(eventOid).build(),
                        null,
                        null,
                        null,
                        null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                List<CachedHttpRetry> ret = new ArrayList<CachedHttpRetry>(cursor.getCount());

                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    ret.add(new CachedHttpRetry(eventOid, values));
                } while(cursor.moveToNext());

                return ret;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return Collections.emptyList();
    }

    public static void cacheRequest(Context context, String eventOid,
                                            HttpRequest request,
                                            Class<? extends HttpDispatch.Callback> callback) {
        // Only the callback's class name is kept, or nothing when there is no callback.
        String callbackClassName = (callback != null) ? callback.getName() : null;

        new CachedHttpRetry(eventOid, request, callbackClassName).save(context);
    }

    // Request loading constructor.
    private CachedHttpRetry(String eventOid, ContentValues contentValues) {
        this.eventOid = eventOid;
        this.contentValues = contentValues;
    }

    // Request saving constructor.
    private CachedHttpRetry(String eventOid) {
        this(eventOid, new ContentValues());

        contentValues.put("oid", OidGenerator.generateOidString());
    }

    // Request building constructor.
    private CachedHttpRetry(String eventOid, HttpRequestDetails details, String callbackClassName) {
        this(eventOid);

        contentValues.put("httpMethod", details.httpMethod());
        contentValues.put("url", details.url());

        // Body and context are stored as JSON text and left out when null, so body() and context()
        // then return null.
        JSONObject body = details.body();
        if (body != null) {
            String json = (body instanceof JSONObject) ? JSONObjectInstrumentation.toString(body) : body.toString();
            contentValues.put("body", json);
        }

        JSONObject context = details.context();
        if (context != null) {
            String json = (context instanceof JSONObject) ? JSONObjectInstrumentation.toString(context) : context.toString();
            contentValues.put("context", json);
        }

        // Null or empty class names are not stored, so callbackClassName() returns null for them.
        if (!TextUtils.isEmpty(callbackClassName)) {
            contentValues.put("callbackClassName", callbackClassName);
        }
    }

    @Override
    public int httpMethod() {
        // The stored Integer is unboxed, so the row must hold an httpMethod value.
        return contentValues.getAsInteger("httpMethod");
    }

    @Override
    public String url() {
        return contentValues.getAsString("url");
    }

    @Override
    public JSONObject body() {
        return getAsJSONObject("body");
    }

    @Override
    public JSONObject context() {
        return getAsJSONObject("context");
    }

    /**
     * Returns null both when the key is missing and when the text fails to parse; a parse error is
     * logged.
     */
    private JSONObject getAsJSONObject(String key) {
        try {
            String json = contentValues.getAsString(key);
            if (json != null) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "getAsJSONObject", "Error decoding JSON for " + key, e);
        }

        return null;
    }

    public String oid() {
        return contentValues.getAsString("oid");
    }

    public String callbackClassName() {
        return contentValues.getAsString("callbackClassName");
    }

    private String eventOid() {
        return eventOid;
    }

    public void save(Context context) {
        // Inserts the row under this event's URI.
        context.getContentResolver().insert(getUri(eventOid()), contentValues);
    }

    public void delete(Context context) {
        // Removes only the row whose oid matches this instance.
        context.getContentResolver().delete(getUri(eventOid()), "oid = ?", new String[]{oid()});
    }

    private static Uri getUri(String eventOid) {
        return HttpRetryContentProvider.getUri(eventOid).build();
    }
}
