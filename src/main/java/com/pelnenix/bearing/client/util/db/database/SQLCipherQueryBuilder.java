/*
 * Adapts SQLCipher's SQLiteQueryBuilder to the SQLiteQueryBuilderHolder interface and binds it to
 * the database handle given at construction. Callers set tables, a projection map and where
 * fragments first, and then call query, because the builder holds that configuration between
 * calls. Both query overloads log a SQLiteException or IllegalStateException and return null
 * instead of throwing, so callers must check for null.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

import com.pelnenix.util.CCLogger;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * SQLCipher implementation of the query builder
 */
public class SQLCipherQueryBuilder implements SQLiteQueryBuilderHolder {

    /**
     * Log tag shared by both query overloads.
     */
    public static final String TAG = SQLCipherQueryBuilder.class.getSimpleName();

    /**
     * One builder per instance; settings made through the setters accumulate on it until it is
     * discarded.
     */
    private SQLiteQueryBuilder builder = new net.sqlcipher.database.SQLiteQueryBuilder();
    private SQLiteDatabase db;

    public SQLCipherQueryBuilder(final SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void appendWhere(final CharSequence inWhere) {
        // Chunks are concatenated as given, so a second call must supply its own AND or OR. The
        // combined fragment is then ANDed with the selection passed to query.
        builder.appendWhere(inWhere);
    }

    @Override
    public Cursor query(final String[] projectionIn, final String selection, final String[] selectionArgs,
            final String groupBy, final String having, final String columnSortOrder) {
        try {
            // Runs against the handle captured in the constructor, using whatever tables and where
            // text were set before.
            return builder.query(db, projectionIn, selection, selectionArgs, groupBy, having, columnSortOrder);

        }
        catch (final SQLiteException sqle) {
            CCLogger.error(TAG, "query", "query failed", sqle);
        }
        catch (final IllegalStateException ise) {
            CCLogger.error(TAG, "query", "query failed", ise);
        }
        return null;
    }

    @Override
    public Cursor query(final String[] projectionIn, final String selection, final String[] selectionArgs,
            final String groupBy, final String having, final String columnSortOrder, final String limit) {
        try {
            // Same as the overload above, except that limit becomes the query's LIMIT clause; a
            // null limit adds none.
            return builder.query(db, projectionIn, selection, selectionArgs, groupBy, having, columnSortOrder, limit);
        }
        catch (final SQLiteException sqle) {
            CCLogger.error(TAG, "query", "query failed", sqle);
        }
        catch (final IllegalStateException ise) {
            CCLogger.error(TAG, "query", "query failed", ise);
        }
        return null;
    }

    @Override
    public void setProjectionMap(final Map<String, String> columnMap) {
        // Maps the column names callers request to the real column expressions used in the SELECT.
        builder.setProjectionMap(columnMap);

    }

    @Override
    public void setTables(final String inTables) {
        // Sets the FROM text, which can be a single table or a join expression.
        builder.setTables(inTables);
    }

}
