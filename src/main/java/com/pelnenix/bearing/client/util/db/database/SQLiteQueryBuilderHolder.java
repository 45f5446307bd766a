/*
 * Builds a SELECT on the tables given to setTables, with fixed conditions added by appendWhere,
 * and runs it through query on the database the builder came from. AppContentProvider sets the
 * table, appends an oid filter, then queries.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

import java.util.Map;

/**
 * A query builder bound to one open database (see {@link SQLiteDatabaseHolder#getSQLiteQueryBuilder()}).
 */
public interface SQLiteQueryBuilderHolder {

    void appendWhere(CharSequence inWhere);

    Cursor query(String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having,
            String columnSortOrder);

    Cursor query(String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having,
            String columnSortOrder, String limit);

    void setProjectionMap(Map<String, String> columnMap);

    void setTables(String inTables);
}
