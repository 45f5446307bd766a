/*
 * Down-sync support that builds sync URLs, fetches and deserializes server JSON, and tracks how
 * many rows are waiting to be downloaded. fetchObjectsFromUrl turns a failed request into a
 * SyncException and records the response Date header as the last response date.
 * resetDownSyncRowCounts reloads the last down-sync time from event settings, asks the server for
 * per-table row counts since then, and, when no counts come back, falls back to fetching a
 * full-database download URL. totalSyncRowCount sums those counts, and the URL builder chooses the
 * endpoint by the class being fetched.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.text.TextUtils;

import com.pelnenix.bearing.client.debug.util.SyncLogger;
import com.pelnenix.bearing.client.eventguide.sync.AbstractSyncHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.ObjectJSONSerializer;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.client.model.sync.RestError;
import com.pelnenix.bearing.client.model.sync.SyncRowCount;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownSyncHelper extends AbstractSyncHelper {

    public static final String TAG = DownSyncHelper.class.getSimpleName();

    /**
     * Null after resetDownSyncRowCounts when the counts request gave no list; readers such as
     * totalSyncRowCount treat null as zero rows.
     */
    private List<SyncObject> syncRowCounts = new ArrayList<SyncObject>();
    private Date lastDownSync;
    /**
     * Only set when the row-count request gave no list; otherwise reset to null.
     */
    private String databaseDownloadUrl = null;


    public DownSyncHelper() {
        super();
        resetLastDownSyncDate();
    }

    public List<SyncObject> getSyncRowCounts() {
        return syncRowCounts;
    }

    public String getDatabaseDownloadUrl() {
        return databaseDownloadUrl;
    }

    protected Date getDateFromHeaders(HttpHeaders headers) {
        if (headers == null) {
            return null;
        }

        String dateString = null;
        // Header names are compared in lower case, so "Date" and "DATE" both match; the first
        // value of the first matching key is used.
        for (String key : headers.keySet()) {
            if ("date".equals(key.toLowerCase(Locale.US))) {
                dateString = headers.getFirst(key);
                break;
            }
        }

        if (dateString != null) {
            return DateUtility.stringToDate(dateString);
        }
        return null;
    }

    protected Object fetchObjectsFromUrl(String url) throws SyncException {
        if (TextUtils.isEmpty(url)) {
            CCLogger.warn(TAG, "fetchObjectsFromUrl: ", "url null while attempting to fetch objects");
            return null;
        }
        Object serializedObject = null;

        // Blocks the calling thread until the response arrives.
        final CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);

        Result result1 = result.getResult();
        HubError error = result.getError();

        if (null != error) {
            CCLogger.warn(TAG, "fetchObjectsFromUrl: failed with error=" + error.getHubErrorMessage() + " statusCode=" + error.getStatusCode());
            // An error response throws before the header date is read, so a failed call never
            // moves the last response date.
            throw new SyncException(result.getError());
        }

        if (null != result1) {
            Object object = result1.getObject();

            if (object != null) {

                if (object instanceof JSONArray) {
                    SyncLogger logger = SyncLogger.getSyncLogger();

                    if (null != logger) {
                        logger.logResponse(url, (JSONArray) object);
                    }
                }
                // Wraps deserialization failures in SyncException so callers handle one checked
                // type.
                try {
                    serializedObject = ObjectJSONSerializer.deserializeJSONObject(object);
                } catch (InstantiationException | IllegalAccessException | JSONException e) {
                    throw new SyncException(e);
                }
            }
        }

        // The date is recorded even when the body was empty and the method returns null.
        Date headerDate = getDateFromHeaders(result.getHeaders());

        if (headerDate != null) {
            setLastResponseDate(headerDate);
        }
        return serializedObject;
    }


    protected void resetLastDownSyncDate() {
        lastDownSync = fetchSyncEventSetting("lastDownSyncUTC");
    }

    protected String fetchDatabaseDownloadUrl() {
        // Uses the same row-count URL as resetDownSyncRowCounts; with no last down-sync date the
        // URL is null, fetchObjectsFromUrl returns null, and this returns null.
        String remoteUrl = findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(null, SyncRowCount.class, lastDownSync);
        try {
            Object obj = fetchObjectsFromUrl(remoteUrl);
            if (obj == null) {
                return null;
            }
            // Only a JSON object answer can carry the full_database key; a list answer returns
            // null.
            if (JSONObject.class.isAssignableFrom(obj.getClass())) {
                JSONObject jsonObj = (JSONObject) obj;
                return jsonObj.getString("full_database");
            }
        } catch (Exception e) {
            SyncLogger.logError(TAG, "fetchDatabaseDownloadUrl", String.format("Problem fetching database download URL from %s, ", remoteUrl), e);
        }
        return null;
    }


    protected void resetDownSyncRowCounts() throws SyncException {
        resetLastDownSyncDate();

        // Cleared first so a thrown SyncException from the fetch leaves both values null instead
        // of stale.
        syncRowCounts = null;
        databaseDownloadUrl = null;
        syncRowCounts = findRemoteNewAndUpdatedForTableSinceUTCDate(null, SyncRowCount.class, lastDownSync);
        // A null list comes from a missing date, an empty URL, an empty body or a non-list answer;
        // in those cases the full-database URL is tried.
        if (syncRowCounts == null) {
            //we need to check the database download url since syncRowCounts isnt filled.
            databaseDownloadUrl = fetchDatabaseDownloadUrl();
        }
    }

    protected int totalSyncRowCount() {
        if (syncRowCounts == null) {
            return 0;
        }

        int total = 0;
        // Entries that are not SyncRowCount are skipped. For counts of 3 and 4 the total is 7.
        for (SyncObject syncObject : syncRowCounts) {
            if (syncObject instanceof SyncRowCount) {
                total += ((SyncRowCount) syncObject).totalSyncCount();
            }
        }
        return total;
    }


    protected static String findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(String table, Class<?> fetchClass, Date utcDate) {
        // Returns null, not a partial URL, when no class or since-date is known, which callers
        // take as nothing to fetch.
        if (fetchClass == null || utcDate == null) {
            return null;
        }
        String baseUrl = new OpenedEvent().getSyncUrl();

        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        CompassUriBuilder builder;

        // Row counts use the opened event's sync URL with the since-date and the stored schema
        // version; deleted items and all other classes use the fixed endpoint for the given table.
        if (SyncRowCount.class.equals(fetchClass)) {
            builder = new CompassUriBuilder(baseUrl, utcDate);
            builder.appendQueryParameter("schema_version", EventSetting.settingValueForName("schemaVersion"));

        } else if (DeletedItem.class.equals(fetchClass)) {
            builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SYNC_DELETED, table, utcDate);
        } else {
            builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SYNC_NEW_UPDATED, table, utcDate);
        }

        return builder.toString();
    }

    public List<SyncObject> findRemoteNewAndUpdatedForTableSinceUTCDate(String table, Class<?> fetchClass, Date utcDate) throws SyncException {
        String forSyncUrl = findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(table, fetchClass, utcDate);
        if (forSyncUrl == null) {
            SyncLogger.logError(TAG, "findRemoteNewAndUpdatedForTableSinceUTCDate", "Failed to parse url for table name. Is sync supported for this table? table=" + table);
            return null;
        }
        return findRemoteNewAndUpdatedForTableSinceUTCDate(forSyncUrl, fetchClass);
    }

    public List<SyncObject> findRemoteNewAndUpdatedForTableSinceUTCDate(String totalSyncUrl, Class<?> fetchClass) throws SyncException {
        Object result = fetchObjectsFromUrl(totalSyncUrl);

        if (result == null) {
            return null;
        }
        if (result instanceof RestError) {
            RestError err = (RestError) result;
            SyncLogger.logError(TAG, "findRemoteNewAndUpdatedForTableSinceUTCDate", "RestError from server: " + err.toString());
            // A server RestError is raised as an unchecked exception, not a SyncException.
            throw new RuntimeException("RestError from server: " + err.toString());
        } else if (result instanceof List) {
            // copy the result into a new list of SyncObjects
            List list = (List) result;
            // For SyncObject subtypes the elements are copied into a new list; otherwise the
            // deserialized list is returned as is.
            if (SyncObject.class.isAssignableFrom(fetchClass)) {
                List<SyncObject> objectForList = new ArrayList<SyncObject>(list.size());
                objectForList.addAll(list);
                return objectForList;
            }
            return (List<SyncObject>) list;
        }
        // Any other result type gives null, the same as an empty response.
        return null;
    }

}
