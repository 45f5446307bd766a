/*
 * Shared base for content providers whose rows live in a per-event database. The first path
 * segment of every uri must name the event whose database StorageManager currently holds;
 * otherwise queries and writes find no database and return null, -1 or zero. Subclasses supply the
 * table name, the oid column and, optionally, extra selection derived from the uri. Writes
 * announce changes on the uri they were given, and applyBatch suppresses those announcements
 * inside its transaction and sends a single one afterwards.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

public abstract class EventBasedContentProvider extends ContentProvider {
    private static final String TAG = EventBasedContentProvider.class.getSimpleName();
    /**
     * Set to false only while applyBatch runs, so the individual operations don't each send a
     * notification.
     */
    private boolean notificationsAllowed;

    protected static Uri.Builder getUri(String authority, String pathSegment1, String pathSegment2) {
        return new Uri.Builder().scheme("content")
                .authority(authority).appendPath(pathSegment1).appendPath(pathSegment2);
    }

    /**
     * The default passes the caller's selection through unchanged; subclasses can override it to
     * add conditions taken from the uri.
     */
    protected String whereClauseForUri(Uri uri, String selection) throws IllegalArgumentException {
        return selection;
    }

    public abstract String getTableName();

    public abstract String getOidColumn();

    @Override
    public String getType(Uri uri) {
        return null;
    };

    @Override
    public boolean onCreate() {
        notificationsAllowed = true;

        return true;
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOdrder) {
    try {
      SQLiteDatabaseHolder databaseHolder = getWritableDatabase(uri);
      Cursor cursor =null;
      if (databaseHolder != null) {
        SQLiteQueryBuilderHolder queryBuilder = databaseHolder.getSQLiteQueryBuilder();
        queryBuilder.setTables(getTableName());

        cursor = queryBuilder.query(projection, whereClauseForUri(uri, selection), selectionArgs, null, null, sortOdrder);

        // listen for content updates
        if (cursor != null && getContext() != null) {
          cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
      }
        return cursor;
    } catch (SQLiteException e) {
      CCLogger.error(TAG, "query", "Can not access target table.", e);
      return null;
    }
  }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabaseHolder databaseHolder = getWritableDatabase(uri);
        long rowId = -1;
        if (databaseHolder != null) {
            String table = getTableName();
            if ((Object) databaseHolder instanceof SQLiteDatabase) {
                rowId = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) (Object) databaseHolder, table, null,
                        initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                rowId = databaseHolder.insertWithOnConflict(table, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

            if (rowId != -1) {
                // insert returns the row ID of the added item, but we really want to inform listeners
                // on the original root URI that the data has been inserted into...
                notifyChange(uri);
            }
        }

        // the uri of the rows that we added
        uri = Uri.withAppendedPath(uri, initialValues.getAsString(getOidColumn()));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int moved = 0;
        SQLiteDatabaseHolder databaseHolder = getWritableDatabase(uri);
        if (databaseHolder != null) {
            selection = whereClauseForUri(uri, selection);
            String table = getTableName();

            if ((Object) databaseHolder instanceof SQLiteDatabase) {
                moved = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHolder, table, selection, selectionArgs);
            } else {
                moved = databaseHolder.delete(table, selection, selectionArgs);
            }

            notifyChange(uri);
        }

        return moved;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsChanged = 0;
        SQLiteDatabaseHolder databaseHolder = getWritableDatabase(uri);
        if (databaseHolder != null) {
            selection = whereClauseForUri(uri, selection);
            String table = getTableName();

            if ((Object) databaseHolder instanceof SQLiteDatabase) {
                rowsChanged = SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHolder, table, values, selection, selectionArgs);
            } else {
                rowsChanged = databaseHolder.update(table, values, selection, selectionArgs);
            }

            // notify interested parties that the content of this uri has changed
            notifyChange(uri);
        }

        return rowsChanged;
    }


    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results = null;

        if (operations.size() > 0) {
            // the database is picked once, from the first operation's uri
            Uri uri = operations.get(0).getUri();
            SQLiteDatabaseHolder database = getWritableDatabase(uri);
            if (database != null) {
                notificationsAllowed = false;
                database.beginTransaction();
                try {
                    results = super.applyBatch(operations);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    notificationsAllowed = true;
                }
                notifyChange(operations.get(0).getUri());
            }
        }

        return results != null ? results : new ContentProviderResult[0];
    }

    /**
     * Skipped when there is no context or while applyBatch holds notifications back.
     */
    protected void notifyChange(Uri uri) {
        if (getContext() != null && notificationsAllowed) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    protected SQLiteDatabaseHolder getWritableDatabase(Uri uri) {
        SQLiteDatabaseHolder database = null;
        List<String> paths = uri.getPathSegments();
        if (paths.size() > 0) {
            String eventOid = paths.get(0);
            // Return database if there is one for the selected event
            if (eventOid.equals(StorageManager.getEventDatabaseOid())) {
                database = StorageManager.getInstance().getWritableDatabase();
            } else {
                CCLogger.warn(TAG, "getWritableDatabase", "unable to get database for event: " + eventOid + "\n " +
                        "current event database is for event: " + StorageManager.getEventDatabaseOid());
            }
        } else {
            CCLogger.error(TAG, "getWritableDatabase", "expected Uri with event in path segments");
        }
        return database;
    }
}
