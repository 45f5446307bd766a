/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteCursor (net.zetetic:android-database-sqlcipher). The
 * stand-in does the database work through Android's SQLite: this cursor wraps the cursor of Android's SQLite, so
 * that query results carry the net.sqlcipher.Cursor type and their SQLite errors SQLCipher's exception types.
 */
package net.sqlcipher.database;

import android.database.CrossProcessCursorWrapper;

import net.sqlcipher.Cursor;

/**
 * A cursor over the result set of a query on a {@link SQLiteDatabase}.
 */
public class SQLiteCursor extends CrossProcessCursorWrapper implements Cursor {

    SQLiteCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    /**
     * Runs the query if it has not run yet and returns the number of rows in the result.
     */
    @Override
    public int getCount() {
        try {
            return super.getCount();
        }
        catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }
}
