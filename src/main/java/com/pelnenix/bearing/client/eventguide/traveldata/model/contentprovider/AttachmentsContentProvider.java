/*
 * Content provider for attachment rows, kept in one table keyed by an oid column and addressed
 * through event-scoped URIs. The static helpers build an event's URI and run a query that can be
 * filtered by kind and sorted with the most recently updated first. whereClauseForUri narrows
 * queries on single-attachment URIs to one oid. The two overrides give the base class the table
 * and oid column names.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * ContentProvider for the attachment data.
 */
public class AttachmentsContentProvider extends EventBasedContentProvider
{
    private static final String AUTHORITY = "com.pelnenix.appEtm9gEc744.attachments.provider";
    private static final UriMatcher uriMatcher;

    private static final int TYPE_ALL = 1;
    private static final int TYPE_ID = 2;

    /**
     * The first path segment matches any event id, and a segment after attachments addresses one
     * attachment by its oid.
     */
    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "*/attachments", TYPE_ALL);
        uriMatcher.addURI(AUTHORITY, "*/attachments/*", TYPE_ID);
    }

    public static Uri.Builder getUri(String event_id)
    {
        return AttachmentsContentProvider.getUri(AUTHORITY, event_id, "attachments");
    }

    public static Cursor defaultQuery(ContentResolver resolver, String eventOid, String kind, boolean sortByUpdatedAt)
    {
        return defaultQuery(resolver, eventOid, kind, null, sortByUpdatedAt);
    }

    public static Cursor defaultQuery(ContentResolver resolver, String eventOid, String kind, String[] projection,
                                      boolean sortByUpdatedAt)
    {
        Uri uri = getUri(eventOid).build();
        String selection = null;
        String[] selectionArgs = null;
        // kind is bound as a parameter, not joined into the SQL text, and a null or empty kind
        // means no filter.
        if(!TextUtils.isEmpty(kind))
        {
            selectionArgs = new String[1];
            selectionArgs[0] = kind;
            selection = "kind=? ";
        }
        String sortOrder = null;
        if(sortByUpdatedAt)
        {
            sortOrder = "updated_at DESC";
        }
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected String whereClauseForUri(Uri uri, String selection) throws IllegalArgumentException
    {
        switch(uriMatcher.match(uri))
        {
            case TYPE_ALL:
                break;
            case TYPE_ID:
                // The oid from the last path segment is escaped as a SQL literal. For
                // .../attachments/abc with the selection kind=? the result is oid = 'abc' AND
                // (kind=?). The parentheses stop an OR in the caller's clause from widening the
                // oid match.
                String fullSelection = String.format("oid = %s", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                if(!TextUtils.isEmpty(selection))
                {
                    fullSelection += " AND (" + selection + ")";
                }
                selection = fullSelection;
                break;
            // Any URI that matches neither pattern is rejected here.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return selection;
    }

    @Override
    public String getOidColumn()
    {
        return "oid";
    }

    @Override
    public String getTableName()
    {
        return "attachments";
    }
}
