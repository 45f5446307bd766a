/*
 * Puts an open database, from whichever SQLite library supplies it, behind one set of methods for
 * transactions, raw SQL, queries and row changes, so callers need not know its concrete type.
 * getSQLiteQueryBuilder hands out a query builder tied to the same database.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An open database, whatever library it comes from; {@link #get()} returns the wrapped database object.
 */
public interface SQLiteDatabaseHolder {

    Object get();

    boolean isOpen();

    boolean isReadOnly();

    void close();

    void execSQL(String sql);

    void updatePassword(String password);

    /**
     * Callers use the order begin, setTransactionSuccessful, endTransaction, as DBTransaction.run
     * does, where the work commits only when marked successful before endTransaction.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void yieldIfContendedSafely();

    boolean inTransaction();

    long insertOrThrow(String table, String nullColumnHack, ContentValues values);

    int delete(String table, String selection, String[] selectionArgs);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy);

    Cursor rawQuery(String sql, String[] selectionArgs);

    Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm);

    SQLiteQueryBuilderHolder getSQLiteQueryBuilder();
}
