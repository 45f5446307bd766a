/*
 * A read-only content provider that serves attendee rows joined with their contact rows from the
 * app database. getUri builds the content URI with a compound id in its path. query opens the
 * database through StorageManager, joins attendees (alias a) to contacts (alias c), applies an
 * optional offset and limit taken from the URI, and registers the URI for change notifications.
 * getProjection prefixes caller columns with the attendee alias and appends the joined extras, so
 * projections passed to query match the two aliases. The insert, update and delete methods change
 * nothing and return null or 0.
 */
package com.pelnenix.bearing.client.model.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.ArrayList;

public class AttendeeContentProvider extends ContentProvider{
    /**
     * The path keeps a trailing slash, e.g. id "x1" gives "attendee/x1/".
     */
    private static String getBasePath(String contentProviderCompoundId)
    {
        return "attendee/" + contentProviderCompoundId + "/";
    }

    public static Uri getUri(String contentProviderCompoundId)
    {
        return Uri.parse("content://com.pelnenix.appEtm9gEc744.attendee.provider/" + getBasePath(contentProviderCompoundId));
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        StorageManager manager = StorageManager.getInstance();
        SQLiteDatabaseHolder database = manager.getWritableDatabase();
        // With no database available, callers get a null cursor rather than an exception.
        if (database == null)
            return null;
        SQLiteQueryBuilderHolder queryBuilder = database.getSQLiteQueryBuilder();
        // The aliases a and c are what getProjection's prefixes rely on; the LEFT OUTER join keeps
        // attendees with no matching contact, whose c columns come back null.
        String tablesForQuery = String.format("%s a LEFT OUTER JOIN %s c ON a.contact_id = c.oid", "attendees", "contacts");
        queryBuilder.setTables(tablesForQuery);


        try
        {

            // limit top of the result set from query

            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String limitClause = null;
            // Paging applies only when both parameters are present, in SQLite's "offset,limit"
            // form: limit=20 and offset=40 give "40,20", rows 41 to 60; a lone limit is ignored.
            if (limit != null && offset != null)
                limitClause = offset + "," + limit;

            Cursor cursor = queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder, limitClause);

            // notify content resolver of any changes to the Uri in case the cursor is cached
            if (cursor != null)
            {
                ContentResolver contentResolver = getContentResolver();
                if (contentResolver != null)
                    cursor.setNotificationUri(contentResolver, uri);
            }

            return cursor;
        }
        catch (Exception ex)
        {
            // Any query failure is printed and turned into a null return, so callers must handle
            // null for both errors and a missing database.
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings)
    {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues)
    {
        return null;
    }

    @Override
    public String getType(Uri uri) { return null; }

    private ContentResolver getContentResolver()
    {
        // getContext is null before the provider is attached, so no notification URI is set then.
        if(getContext() == null)
            return null;

        return getContext().getContentResolver();
    }

    //append a.in front of the projection array
    public static String[] getProjection(String [] baseProjection)
    {
        // For {"oid","name"} the result is
        // {"a.oid","a.name","a.sort_index","c.is_linkedin_connection","a.visible_on_attendee_list"};
        // an empty input still yields the three extra columns.
        ArrayList<String> projection = new ArrayList<String>();

        int count = baseProjection.length;
        for(int i=0; i<count; i++)
        {
            projection.add("a." + baseProjection[i]);
        }
        projection.add("a.sort_index");
        projection.add("c.is_linkedin_connection");

        projection.add("a.visible_on_attendee_list");

        return projection.toArray(new String[0]);
    }

}
