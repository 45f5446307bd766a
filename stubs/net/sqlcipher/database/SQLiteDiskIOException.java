/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDiskIOException (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite and reports its disk I/O errors with this type,
 * as SQLCipher does.
 */
package net.sqlcipher.database;

/**
 * An exception that indicates that an IO error occured while accessing the SQLite database file.
 */
public class SQLiteDiskIOException extends SQLiteException {

    public SQLiteDiskIOException(String error) {
        super(error);
    }
}
