package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.SQLException;

/**
 * Query building and db action execution class.
 */
@Deprecated
public class DatabaseQueryHelper {
    public static final String TAG = DatabaseQueryHelper.class.getSimpleName();

    /**
     * get all query results into a list of ContentValues
     *
     * @param query all query
     * @return the array
     */
    public List<ContentValues> resultsForQuery(String query) {
        return resultsForQuery(query, com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT);
    }


    /**
     * get all query results into a list of ContentValues w/exceptions when needed
     *
     * @param query
     * @return
     */
    public List<ContentValues> resultsForQuery(String query, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) {
        return resultsForQuery(query, null, dbContextType);
    }

    public List<ContentValues> resultsForQuery(String query, String[] args, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) {
        return resultsForQuery(query, args, dbContextType, -1);
    }

    /**
     * get all query results into a list of ContentValues w/exceptions when needed
     *
     * @param query
     * @return the resulting list
     */
    public List<ContentValues> resultsForQuery(String query, String[] args, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType, int limit) {
        List<ContentValues> resultsList = new ArrayList<ContentValues>();
        Cursor cury = null;
        try {
            cury = cursorForRawQuery(query, args, dbContextType);
            if (cury != null) {
                while (((limit < 0) || (resultsList.size() < limit)) && cury.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cursorRowToContentValues(cury, cv);
                    if (!(cv.size() > 0)) {
                        continue;
                    }
                    resultsList.add(cv);
                }
            }

        } catch (DatabaseException db) {
            CCLogger.error(TAG, "resultsForQuery: ", db.getLocalizedMessage(), db);
        } finally {
            if (cury != null) {
                cury.close();
            }
        }
        return resultsList;
    }

    /**
     * create a cursor on a query
     *
     * @param table Table to query
     * @param columns the columns to return
     * @param selection the selection filter (w are set to SQL ?)
     * @param selectionArgs the selection filter SQL ? values, in order placed in the filter
     * @param groupBy the SQL group by column(s)
     * @param orderBy the SQL order by column(s)
     * @param limit the result limit, LIMIT <limit>
     * @param dbContextType the db type
     *
     * @return cursor
     */
    public Cursor cursorForQuery(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy, String limit, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) throws DatabaseException {
        Cursor cursor;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContextType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.query((SQLiteDatabase)(Object)sdb, table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
                } else {
                    cursor = sdb.query(table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
                }
            } catch(net.sqlcipher.SQLException | SQLiteException sqle ) {
                throw new DatabaseException(sqle.getLocalizedMessage(), sqle);
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * create a cursor on a query
     *
     * @param query the raw SQL query to get a Cursor on.
     * @param args the selection filter SQL ? values, in order placed in the filter
     * @param dbContextType the db type
     *
     * @return cursor
     */
    public Cursor cursorForRawQuery(String query, String[] args, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) {
        Cursor cursor;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContextType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase)(Object)sdb, query, args);
                } else {
                    cursor = sdb.rawQuery(query, args);
                }
            } catch(net.sqlcipher.SQLException | SQLiteException sqle ) {
                throw new DatabaseException(sqle.getLocalizedMessage(), sqle);
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * create a cursor on a query
     *
     * @param query the raw SQL query to get a Cursor on.
     *
     * @return cursor
     */
    public Cursor cursorForRawQuery(String query) {
        return cursorForRawQuery(query, null, com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT);
    }

    /**
     * create a cursor on a query
     *
     * @param query the raw SQL query to get a Cursor on.
     * @param dbContextType the db type
     *
     * @return cursor
     */
    public Cursor cursorForRawQuery(String query, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) {
        return cursorForRawQuery(query, null, dbContextType);
    }

    /**
     * create a cursor on a query
     *
     * @param query the raw SQL query to get a Cursor on.
     * @param args the selection filter SQL ? values, in order placed in the filter
     *
     * @return cursor
     */
    public Cursor cursorForRawQuery(String query, String[] args) {
        return cursorForRawQuery(query, args, com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT);
    }

    /**
     * get all query results into a JSONArray
     *
     * @param query all query
     * @return the array
     */
    public QueryJSONArray jsonResultsForQuery(String query) {
        return jsonResultsForQuery(query, com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT);
    }

    /**
     * get all query rows in a JSON format
     *
     * @param query
     * @return
     */
    public QueryJSONArray jsonResultsForQuery(String query, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType) {
        return new QueryJSONArray(query, dbContextType);
    }

    /**
     * execute a set of statements in a transaction
     *
     * @param dbContextType the db type
     * @param actions the statements to run inside a transaction.
     *
     * @return the status of the transaction
     */
    public boolean executeInTransaction(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbContextType, DBTransaction actions) {
        return actions.run(StorageManager.getInstance().getWritableDatabaseForDBContext(dbContextType));
    }

    /**
     * Query the given table, returning a Cursor over the result set.
     *
     * @param distinct true if you want each row to be unique, false otherwise.
     * @param table The table name to compile the query against.
     * @param columns A list of which columns to return. Passing null will return
     * all columns, which is discouraged to prevent reading data from
     * storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an SQL
     * WHERE clause (excluding the WHERE itself). Passing null will return
     * all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by
     * the values from selectionArgs, in order that they appear in the
     * selection. The values will be bound as Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL
     * GROUP BY clause (excluding the GROUP BY itself). Passing null will
     * cause the rows to not be grouped.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause
     * (excluding the ORDER BY itself). Passing null will use the
     * default sort order, which may be unordered.
     * @param limit Limits the number of rows returned by the query,
     * formatted as LIMIT clause. Passing null denotes no LIMIT clause.
     * @param dbType the db type
     *
     * @return A Cursor object, which is positioned before the first entry. Note that
     * Cursors are not synchronized, see the documentation for more details.
     *
     * @exception DatabaseException If the query could not be parsed.
     */
    public Cursor query(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws DatabaseException {
        Cursor cursor;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.query((SQLiteDatabase)(Object)sdb, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } else {
                    cursor = sdb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                }
            } catch(net.sqlcipher.SQLException | android.database.SQLException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Query the given database STORAGE -> dbType
     *
     * @param dbContext the db type
     * @param distinct true if you want each row to be unique, false otherwise.
     * @param table The table name to compile the query against.
     * @param columns A list of which columns to return. Passing null will return
     * all columns, which is discouraged to prevent reading data from
     * storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an SQL
     * WHERE clause (excluding the WHERE itself). Passing null will return
     * all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by
     * the values from selectionArgs, in order that they appear in the
     * selection. The values will be bound as Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL
     * GROUP BY clause (excluding the GROUP BY itself). Passing null will
     * cause the rows to not be grouped.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause
     * (excluding the ORDER BY itself). Passing null will use the
     * default sort order, which may be unordered.
     * @param limit Limits the number of rows returned by the query,
     * formatted as LIMIT clause. Passing null denotes no LIMIT clause.
     *
     * @return A Cursor object, which is positioned before the first entry. Note that
     * Cursors are not synchronized, see the documentation for more details.
     *
     * @exception DatabaseException If the query could not be parsed.
     */
    public Cursor query(DBContext dbContext, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) throws DatabaseException {
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContext);
        Cursor cursor;
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.query((SQLiteDatabase)(Object)sdb, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } else {
                    cursor = sdb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                }
            } catch(net.sqlcipher.SQLException | android.database.SQLException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Convenience method for querying the database for STORAGE -> dbType
     *
     * @param dbType the db type
     *
     * @see DatabaseQueryHelper#query(com.pelnenix.bearing.client.annotation.DBContext.DBContextType, boolean, String, String[], String, String[], String, String, String, String)
     */
    public Cursor query(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) throws DatabaseException {
        return query(dbType, false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Convenience method for inserting a row, resolving conflicts with the given algorithm.
     *
     * @param dbType the db type
     * @param table
     * @param nullColumnHack
     * @param values
     * @param conflictAlgorithm
     *
     * @return resulting long
     */
    public long insertWithOnConflict(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, String nullColumnHack,
                                     ContentValues values, int conflictAlgorithm ) throws DatabaseException {

        long result;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    result = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase)(Object)sdb, table, nullColumnHack, values, conflictAlgorithm);
                } else {
                    result = sdb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
                }
            } catch(SQLException | SQLiteException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Convenience method for inserting a row into the database for dbType
     *
     * @param dbType the type
     * @param table
     * @param nullColumnHack
     * @param values
     * @return the row ID of the newly inserted row, or -1 if no database is available
     */
    public long insertOrThrow(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, String nullColumnHack,
                              ContentValues values) throws DatabaseException {
        long result;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(sdb != null) {
            try {
                if (((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    result = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase)(Object) sdb, table, nullColumnHack, values);
                } else {
                    result = sdb.insertOrThrow(table, nullColumnHack, values);
                }
            }
            catch(SQLException sqle ) {
                throw new DatabaseException(sqle.getLocalizedMessage(), sqle );
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Build a where clause col IN (?,....)
     *
     * @param col
     * @param bindCount
     *
     * @return new Where clause
     */
    private String buildWhereClause(String col, int bindCount) {
        if(bindCount == 0) {
            return "";
        }
        StringBuilder buffer  = new StringBuilder(col).append(" IN (");

        for(int i=0; i < bindCount; i++) {
            buffer.append("?,");
        }
        String result = buffer.toString();
        result = result.substring(0, result.length() -1) + ")";
        return result;
    }

    /**
     * Convenience method for deleting rows in the database for objects in storage manager db.
     *
     * @param dbType
     * @param table the table to delete from
     * @param col the column name
     * @param ids the list of values, which will be bound, for the selected col
     */
    public void delete(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, String col, List<String> ids) throws DatabaseException {
        if(ids.isEmpty()) {
            CCLogger.warn(TAG, "delete: ", "called to delete without where filter. ignoring.");
            return;
        }
        int size = ids.size();
        String whereClause = buildWhereClause(col, size);
        String[] whereArgs = new String[size];
        whereArgs = ids.toArray(whereArgs);
        delete(dbType, table, whereClause, whereArgs);
    }

    /**
     * Convenience method deleting all rows in the database for objects in storage manager db
     *
     * @param dbType
     * @param table the table to delete from
     *
     * @return the number of rows affected
     */
    public int deleteAll(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table) {
        return delete(dbType, table, null, (String[]) null);
    }

    /**
     * Convenience method for deleting rows in the database.
     *
     * @param dbType
     * @param table the table to delete from
     * @param whereClause the optional WHERE clause to apply when deleting.
     * Passing null will delete all rows.
     * @param whereArgs You may include ?s in the where clause, which
     * will be replaced by the values from whereArgs. The values
     * will be bound as Strings.
     *
     * @return the number of rows affected, 0 if no database is available
     */
    public int delete(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, String whereClause, String[] whereArgs) throws DatabaseException {
        int result;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    result = SQLiteInstrumentation.delete((SQLiteDatabase)(Object)sdb, table, whereClause, whereArgs);
                } else {
                    result = sdb.delete(table, whereClause, whereArgs);
                }
            } catch(SQLException | SQLiteException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Convenience method for updating rows in the database.
     *
     * @param dbType
     * @param table the table to update in
     * @param values a map from column names to new column values. null is a
     * valid value that will be translated to NULL.
     * @param whereClause the optional WHERE clause to apply when updating.
     * Passing null will update all rows.
     * @param whereArgs You may include ?s in the where clause, which
     * will be replaced by the values from whereArgs. The values
     * will be bound as Strings.
     *
     * @return the number of rows affected
     */
    public int update(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String table, ContentValues values, String whereClause, String[] whereArgs) throws DatabaseException {
        int result;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    result = SQLiteInstrumentation.update((SQLiteDatabase)(Object)sdb, table, values, whereClause, whereArgs);
                } else {
                    result = sdb.update(table, values, whereClause, whereArgs);
                }
            } catch(SQLException | SQLiteException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Convenience method for updating rows in the database.
     *
     * @param dbContext the storage manager type -  DBContexts
     * @param table the table to update in
     * @param values a map from column names to new column values. null is a
     * valid value that will be translated to NULL.
     * @param whereClause the optional WHERE clause to apply when updating.
     * Passing null will update all rows.
     * @param whereArgs You may include ?s in the where clause, which
     * will be replaced by the values from whereArgs. The values
     * will be bound as Strings.
     *
     * @return the number of rows affected
     */
    public int update(DBContext dbContext, String table, ContentValues values, String whereClause, String[] whereArgs) throws DatabaseException {
        int result;
        SQLiteDatabaseHolder sdb = StorageManager.getInstance().getWritableDatabaseForDBContext(dbContext);
        if(sdb != null) {
            try {
                if(((Object) sdb) instanceof android.database.sqlite.SQLiteDatabase) {
                    result = SQLiteInstrumentation.update((SQLiteDatabase)(Object)sdb, table, values, whereClause, whereArgs);
                } else {
                    result = sdb.update(table, values, whereClause, whereArgs);
                }
            } catch(SQLException | SQLiteException sferror ) {
                throw new DatabaseException(sferror.getLocalizedMessage(), sferror );
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Version of execSQL that takes the default dbType
     *
     * @param sql
     */
    public void execSQL(String sql) {
        execSQL(com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT, sql);
    }

    /**
     * Execute a single SQL statement that is NOT a SELECT/INSERT/UPDATE/DELETE.
     *
     * @param dbType
     * @param sql the SQL statement to be executed. Multiple statements separated by semicolons are
     * not supported.
     *
     * @throws DatabaseException if the SQL string is invalid
     */
    public void execSQL(com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType, String sql) throws net.sqlcipher.SQLException {
        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabaseForDBContext(dbType);
        if(db != null) {
            try {
                if(((Object) db) instanceof android.database.sqlite.SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, sql);
                } else {
                    db.execSQL(sql);
                }
            } catch(net.sqlcipher.SQLException sqlcipherSQL) {
                throw new DatabaseException(sqlcipherSQL.getLocalizedMessage(), sqlcipherSQL);
            }
        }
    }

	/**
     * Copy the current row values from a cursor into a ContentValues object
     *
     * @param cursor the cursor from which to get the entire row.
     * @param values the ContentValues to put the row into.
     *
     * @throws DatabaseException if invalid row
     */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) throws DatabaseException {
        if(cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            CCLogger.error(TAG, "cursorRowToContentValues: cursor null or invalid. cursor=" + cursor);
            return;
        }

        try {
            if(cursor instanceof net.sqlcipher.Cursor) {
                net.sqlcipher.DatabaseUtils.cursorRowToContentValues((net.sqlcipher.Cursor)cursor, values);
            } else {
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
        }
        catch(net.sqlcipher.SQLException sqlcipherSQL) {
            throw new DatabaseException(sqlcipherSQL.getLocalizedMessage(), sqlcipherSQL);
        } catch (CursorIndexOutOfBoundsException | IllegalStateException cursorex) {
            CCLogger.warn(TAG, "cursorRowToContentValues: attempting to load list while cursor is invalid. e="
                    , cursorex.getLocalizedMessage());
            throw new DatabaseException(String.format("%s", cursorex.getLocalizedMessage()), cursorex);
        }
    }

	/**
     * Convenience method for delete cache feed table then re-create it
     *
     * @param tablename the feed items table
     */
    public void createFeedItemTable(String tablename) {
        StringBuilder createFeedItemTableSQL = new StringBuilder();

        createFeedItemTableSQL.append("DROP TABLE IF EXISTS ").append(tablename);
        execSQL(com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT, createFeedItemTableSQL.toString());

        createFeedItemTableSQL.setLength(0);
        createFeedItemTableSQL.append("CREATE TABLE ").append(tablename);
        createFeedItemTableSQL.append(" (pk INTEGER PRIMARY KEY AUTOINCREMENT, `oid` varchar(255) NOT NULL, "
                + "`verb` varchar(20) NOT NULL, `published` datetime, `actor` text, `object` text, `target` text, "
                + "`created_at` datetime, `updated_at` datetime, `updated_by` varchar(255), "
                + "`last_sync` datetime)");
        execSQL(com.pelnenix.bearing.client.annotation.DBContext.DBContextType.EVENT, createFeedItemTableSQL.toString());
    }

    public void alterContactsTable() {
        alterTable("contacts", "is_linkedin_connection", "boolean DEFAULT ('f')");
    }

    public void alterAttendeesTable() {
        alterTable("attendees", "ident", "varchar(255)");
    }

    /**
     * Adds the column to the table if it is not already present.
     */
    private void alterTable(String table, String colName, String colType) {
        StringBuilder alterTableSQL = new StringBuilder();
        StringBuilder columnCheckSQL = new StringBuilder();

        columnCheckSQL.append("PRAGMA table_info(`").append(table).append("`)");

        boolean hasCol = false;

        Cursor tableInfo = null;
        try {
            tableInfo = cursorForRawQuery(columnCheckSQL.toString());
            if (tableInfo != null && tableInfo.moveToFirst()) {
                do
                {
                    if (colName.equals(tableInfo.getString(1)))
                    {
                        hasCol = true;
                        break;
                    }
                } while (tableInfo.moveToNext());
            }

        } finally {
            if (tableInfo != null)
                tableInfo.close();
        }

        if (!hasCol) {
            CCLogger.warn(TAG, "alterTable", "Adding missing column '" + colName + "' - the event may be out of date and likely needs to be rebuilt.");
            alterTableSQL.append("ALTER TABLE ").append(table);
            alterTableSQL.append(" ADD COLUMN `").append(colName).append("` ").append(colType);
            if(!(((Object) this) instanceof android.database.sqlite.SQLiteDatabase)) {
                execSQL(alterTableSQL.toString());
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)this, alterTableSQL.toString());
            }
        }
    }

	/**
     * Returns true if the table already exists in the given database.
     */
    public boolean isTableExists(String tableName, com.pelnenix.bearing.client.annotation.DBContext.DBContextType dbType) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT name FROM sqlite_master WHERE type='table' AND name=?");
        List<ContentValues> table = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(sb.toString(), new String[] { String.valueOf(tableName) }, dbType);
        return !((table == null) || (table.size() <= 0));
    }

    public static String getBoundedLikeValue(String value)
    {
        return new StringBuilder("%").append(DatabaseQueryHelper.escapeForLike(value)).append("%").toString();
    }

    private static String escapeForLike(String input)
    {
        return input.replace("|", "||").replace("%", "|%").replace("_", "|_");
    }

    public static boolean convertStringToBoolean(String value)
    {
        if(TextUtils.isEmpty(value))
        {
            return false;
        }
        boolean result;
        if(value.length() == 1)
        {
            result = value.equalsIgnoreCase("1") || value.equalsIgnoreCase("t");
        }
        else
        {
            result = Boolean.parseBoolean(value);
        }
        return result;
    }

    public static String getBoundedLikeStatement() {
        return " LIKE ? ESCAPE '|'";
    }

    public static String getSingleBoundedLikeStatement() {
        return " LIKE ?1 ESCAPE '|'";
    }

    /**
     * Queries the content uri (e.g. the schedule dates of an event) with the event's date range as selection
     * arguments: the start of its first day and the end of its last day, in the DB format of the event's time zone.
     */
    public static Cursor newSimpleQueryCursor(Event event, Uri uri) {
        if (event == null || uri == null) {
            return null;
        }
        TimeZone timeZone = TimeZone.getTimeZone(event.getTimeZone());
        Calendar end = event.getEndCalendar();
        end.add(Calendar.DATE, 1);
        end.add(Calendar.MILLISECOND, -1);
        String[] range = { SyncDateHelper.formatForDB(event.getStartCalendar().getTime(), timeZone), SyncDateHelper.formatForDB(end.getTime(), timeZone) };
        return ApplicationDelegate.getContext().getContentResolver().query(uri, null, null, range, null);
    }
}
