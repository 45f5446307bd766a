/*
 * Wraps a SQLCipher database handle behind the SQLiteDatabaseHolder interface so callers can work
 * against one type. Most methods check for a null handle and then do nothing or return false, 0 or
 * null instead of throwing. Write calls, and execSQL, go through New Relic's SQLiteInstrumentation
 * when the handle is also a platform SQLiteDatabase, and straight to SQLCipher otherwise. query,
 * rawQuery and update catch some exceptions, log them and return null or 0, so callers must check
 * results. getSQLiteQueryBuilder hands the same handle to a new query builder.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class SQLCipherDatabase implements SQLiteDatabaseHolder {

    /**
     * Can be null; every method except yieldIfContendedSafely guards against that.
     */
    private SQLiteDatabase db;

    public SQLCipherDatabase(final SQLiteDatabase database) {
        db = database;
    }

    @Override
    public Object get() {
        // Exposes the raw handle as Object; callers must cast it to the SQLCipher type themselves.
        return db;
    }

    @Override
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        // A null handle counts as read-only, so callers that check this will not try to write to a
        // missing database.
        if (db == null || db.isReadOnly()) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void execSQL(final String sql) {
        if (db != null) {
            // The static type is the SQLCipher class, so it is cast to Object first to let the
            // instanceof against the platform class compile.
            if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(sql);
            }
            else {
                SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
        }
    }

    @Override
    public void updatePassword(final String password) {
        if (db != null) {
            // Re-keys the open database with the new password; nothing happens when there is no
            // handle.
            db.changePassword(password);
        }
    }

    @Override
    public void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    @Override
    public void setTransactionSuccessful() {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    @Override
    public void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

    @Override
    public void yieldIfContendedSafely() {
        db.yieldIfContendedSafely();
    }

    @Override
    public boolean inTransaction() {
        // False both when there is no handle and when no transaction is open.
        return db != null && db.inTransaction();
    }

    @Override
    public long insertOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
        if (db != null) {
            if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                return db.insertOrThrow(table, nullColumnHack, values);
            }
            final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) db;
            return SQLiteInstrumentation.insertOrThrow(localDb, table, nullColumnHack, values);
        }
        // Returns 0 when there is no handle; exceptions from the insert itself propagate to the
        // caller.
        return 0;
    }

    @Override
    public int delete(final String table, final String selection, final String[] selectionArgs) {
        if (db != null) {
            if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                return db.delete(table, selection, selectionArgs);
            }
            final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) db;
            return SQLiteInstrumentation.delete(localDb, table, selection, selectionArgs);
        }
        // With no handle, reports 0 rows deleted.
        return 0;
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            final String limit) {
        // The test is on this wrapper, not on db, and this class does not extend the platform
        // SQLiteDatabase, so the call goes to the nine-argument overload with distinct set to
        // false.
        if (! ((Object) this instanceof android.database.sqlite.SQLiteDatabase)) {
            return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) this;
        return SQLiteInstrumentation.query(localDb, false, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        if (! ((Object) this instanceof android.database.sqlite.SQLiteDatabase)) {
            // Same as the overload above, with a null limit so no LIMIT clause is added.
            return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
        }
        final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) this;
        return SQLiteInstrumentation.query(localDb, false, table, columns, selection, selectionArgs, groupBy, having,
                orderBy, null);
    }

    @Override
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        // Stays null when there is no handle or the query throws, so a null cursor covers both
        // cases.
        Cursor cursor = null;
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, selectionArgs);
            }
            catch (final SQLiteException sqle) {
                // SQLiteException and IllegalStateException are logged and swallowed, and the
                // caller receives null.
                CCLogger.error(getClass().getSimpleName(), "rawQuery", "rawQuery failed", sqle);
            }
            catch (final IllegalStateException ise) {
                CCLogger.error(getClass().getSimpleName(), "rawQuery", "rawQuery failed", ise);
            }
        }
        return cursor;
    }

    @Override
    public Cursor query(final boolean distinct, final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having, final String orderBy,
            final String limit) {
        Cursor cursor = null;
        try {
            if (db != null) {
                // Without a handle the try body is skipped and null is returned.
                cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
        }
        catch (final IllegalArgumentException e) {
            // The whole argument list is logged to help reproduce the call; arrays go through
            // Arrays.toString, and null arrays print as null.
            CCLogger.error(getClass().getSimpleName(), "query",
                    "Illegal argument or state - " +
                            "distinct = " + distinct + ", table = " + table + ", columns = " +
                            (columns == null ? columns : Arrays.toString(columns)) + ", selection = " +
                            selection + ", selectionArgs = " + (selectionArgs == null ? selectionArgs :
                            Arrays.toString(selectionArgs)) + ", groupBy = " +
                            groupBy + ", having = " + having + ", orderBy = " + orderBy + ", limit = " + limit, e);

        }
        catch (final IllegalStateException e) {
            CCLogger.error(getClass().getSimpleName(), "query",
                    "Illegal argument or state - " +
                            "distinct = " + distinct + ", table = " + table + ", columns = " +
                            (columns == null ? columns : Arrays.toString(columns)) + ", selection = " +
                            selection + ", selectionArgs = " + (selectionArgs == null ? selectionArgs :
                            Arrays.toString(selectionArgs)) + ", groupBy = " +
                            groupBy + ", having = " + having + ", orderBy = " + orderBy + ", limit = " + limit, e);
        }
        // Null when there is no handle or one of the two caught exceptions occurred.
        return cursor;
    }

    @Override
    public int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        if (db != null) {
            try {
                if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    // Only SQLiteException is caught, after logging; any other failure propagates.
                    return db.update(table, values, whereClause, whereArgs);
                }
                final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) db;
                return SQLiteInstrumentation.update(localDb, table, values, whereClause, whereArgs);
            }
            catch (final SQLiteException e) {
                CCLogger.error(SQLCipherDatabase.class.getSimpleName(), "update", "Error updating database table " +
                        table +
                        ".  Error: ", e);
            }
        }
        // Reached when there is no handle or after a logged SQLiteException, so 0 rows updated
        // covers both.
        return 0;
    }

    /**
     * Insert row
     */
    @Override
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        if (db != null) {
            if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                return db.insert(table, nullColumnHack, values);
            }
            else {
                final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) db;
                return SQLiteInstrumentation.insert(localDb, table, nullColumnHack, values);
            }
        }
        // Returns 0 when there is no handle.
        return 0;
    }

    @Override
    public long insertWithOnConflict(final String table, final String nullColumnHack, final ContentValues initialValues,
            final int conflictAlgorithm) {
        if (db != null) {
            if (! ((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // conflictAlgorithm is passed through unchanged, so it must be one of the
                // library's CONFLICT_ constants.
                return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
            }
            else {
                final android.database.sqlite.SQLiteDatabase localDb = (android.database.sqlite.SQLiteDatabase) (Object) db;
                return SQLiteInstrumentation.insertWithOnConflict(localDb, table, nullColumnHack, initialValues,
                        conflictAlgorithm);
            }
        }
        return 0;
    }

    @Override
    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder() {
        // Each call returns a new builder with its own state, bound to the current handle, which
        // may be null.
        return new SQLCipherQueryBuilder(db);
    }

}
