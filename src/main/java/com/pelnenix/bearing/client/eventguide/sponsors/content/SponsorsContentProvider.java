/*
 * Read-only content provider that answers one query for sponsor organizations. query builds a join
 * of organizations with their sponsorship level, location, main image asset and group-restriction
 * result. A projection map gives each column expression the alias that Sponsor and the adapter
 * read by name. Rows are kept when the organization is unrestricted or reachable through a user
 * group, and only when flagged as a sponsor. Insert, update and delete change nothing and return
 * null or 0.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

public class SponsorsContentProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    private static final int MATCH_ALL_SPONSORS = 0;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelnenix.appEtm9gEc744.sponsors.provider", "sponsors", MATCH_ALL_SPONSORS);
    }

    /**
     * Builds the content URI for the same authority and path that are registered in the matcher.
     */
    public static Uri getUri() {
        return Uri.parse("content://com.pelnenix.appEtm9gEc744.sponsors.provider/sponsors");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same string for every URI.
        return "sponsor";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // With no database available the query returns null instead of a cursor.
        if (StorageManager.getInstance().getWritableDatabase() == null) {
            return null;
        }

        SQLiteQueryBuilderHolder queryBuilder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();
        Map<String, String> projectionMap = new HashMap<>();

        // Keys are the expressions callers may request in a projection, and values add the alias.
        // The _id alias is the column CursorAdapter requires.
        projectionMap.put("o.pk", "o.pk AS _id");
        projectionMap.put("o.oid", "o.oid AS oid");
        projectionMap.put("o.featured", "o.featured AS featured");
        projectionMap.put("a.asset_url", "a.asset_url AS asset_url");
        projectionMap.put("o.organization_name", "o.organization_name AS organization_name");
        // Uses the linked location's name, then the organization's own location_name, then an
        // empty string, so location_name is never null.
        projectionMap.put("COALESCE(l.name, IFNULL(o.location_name,''))", "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");
        projectionMap.put("s.name", "s.name AS sponsorship_level");

        queryBuilder.setProjectionMap(projectionMap);

        queryBuilder.setTables(sponsorsQuery());
        // gr.accessible is NULL when the organization has no restriction rows, and 1 when any
        // restricting group matches a user group.
        queryBuilder.appendWhere("(gr.accessible IS NULL OR gr.accessible = 1)");
        // Accepts several stored forms of a true sponsor flag.
        queryBuilder.appendWhere(" AND o.is_sponsor IN ('y', '1', 't')");

        // No grouping or having clause; selection and sort order come from the caller.
        return queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * @return the joined tables of organizations with their sponsorship level, location,
     * main image asset and group restriction accessibility
     */
    private String sponsorsQuery() {
        // The subquery groups restrictions per organization, and accessible is true when at least
        // one restriction joins to a row in user_groups.
        return "organizations o LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid LEFT OUTER JOIN locations l ON o.location_oid = l.oid LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations' AND a.entity_record_oid  = o.oid AND a.asset_type = 'IMAGE_MAIN'  LEFT OUTER JOIN ( SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible FROM group_restrictions gr LEFT JOIN user_groups g ON (gr.group_oid = g.oid) WHERE entity_table_name = 'organizations' GROUP BY gr.entity_record_oid ) gr ON o.oid = gr.entity_record_oid";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
