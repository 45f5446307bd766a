/*
 * Answers queries on the events table of the application database through two content URIs, told
 * apart by a UriMatcher. query resolves the match and narrows the single-event form to the oid in
 * the last path segment. It then makes the request URI the cursor's notification URI, so observers
 * of that URI are refreshed. Insert, delete and update change nothing, and getType returns null.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

/**
 * Read access to the application database's events: {@code content://<authority>/events} lists them,
 * {@code content://<authority>/events/<oid>} is one event. Writers notify these URIs after changing events.
 */
public class AppContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.pelnenix.appEtm9gEc744.app.provider";

    private static final int EVENT_LIST = 1;
    private static final int EVENT = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "events", EVENT_LIST);
        // The * wildcard matches exactly one path segment, so events/<oid> maps to EVENT while
        // deeper paths get NO_MATCH.
        uriMatcher.addURI(AUTHORITY, "events/*", EVENT);
    }

    public static Uri getEventsUri() {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("events").build();
    }

    public static Uri getEventUri(Event event) {
        // The oid becomes the last path segment, which query reads back with getLastPathSegment.
        return getEventsUri().buildUpon().appendPath(event.getOid()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        // An unknown URI yields a null cursor rather than an exception.
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }

        SQLiteDatabaseHolder database = StorageManager.getInstance().getWritableDatabaseForDBContext(DBContextType.APP);
        if (database == null) {
            return null;
        }

        SQLiteQueryBuilderHolder queryBuilder = database.getSQLiteQueryBuilder();
        queryBuilder.setTables("events");
        if (match == EVENT) {
            // sqlEscapeString quotes the oid and doubles its single quotes, so the segment is
            // compared as a string literal: events/ab'c gives oid = 'ab''c'.
            queryBuilder.appendWhere("oid = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        }

        Cursor cursor = queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder);
        // Without a context there is no resolver, so the cursor is returned without change
        // notification.
        if (cursor != null && getContext() != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
