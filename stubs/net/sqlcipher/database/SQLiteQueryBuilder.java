/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite: queries are built by Android's SQLiteQueryBuilder
 * and run on the given SQLiteDatabase.
 */
package net.sqlcipher.database;

import android.database.Cursor;

import java.util.Map;

/**
 * Builds SQL queries on a {@link SQLiteDatabase}.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    /**
     * Sets the list of tables to query: one table name, or a join such as "foo, bar" or "foo LEFT OUTER JOIN bar ON (...)".
     */
    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    /**
     * Appends a chunk to the WHERE clause of the query; chunks are ANDed with the selection passed to query.
     */
    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    /**
     * Sets the projection map: column names the caller passes to query mapped to the column names in the database.
     */
    public void setProjectionMap(Map<String, String> columnMap) {
        builder.setProjectionMap(columnMap);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        // Unlike SQLCipher's builder, which returns null when no tables are set, this stub builds
        // and runs the query anyway.
        return db.rawQuery(builder.buildQuery(projectionIn, selection, groupBy, having, sortOrder, limit),
                selectionArgs);
    }
}
