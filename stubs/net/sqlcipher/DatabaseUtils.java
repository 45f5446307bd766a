/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (net.zetetic:android-database-sqlcipher). The stand-in does
 * the database work through sqlite-jdbc's SQLite; the row copy is Android's; its errors are reported with
 * SQLCipher's exception types.
 */
package net.sqlcipher;

import android.content.ContentValues;

/**
 * Static utility methods for dealing with databases and cursors.
 */
public class DatabaseUtils {

    /**
     * Reads the entire contents of the cursor's current row into values: blobs as byte arrays, everything else
     * as strings.
     *
     * @throws CursorIndexOutOfBoundsException if the cursor is not on a row
     * @throws SQLException if the database fails while reading the row
     */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        try {
            android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
        }
        catch (android.database.CursorIndexOutOfBoundsException e) {
            CursorIndexOutOfBoundsException translated = new CursorIndexOutOfBoundsException(e.getMessage());
            translated.initCause(e);
            throw translated;
        }
        catch (android.database.SQLException e) {
            SQLException translated = new SQLException(e.getMessage());
            translated.initCause(e);
            throw translated;
        }
    }
}
