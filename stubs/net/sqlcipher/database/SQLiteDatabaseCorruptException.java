/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseCorruptException
 * (net.zetetic:android-database-sqlcipher). The stand-in does the database work through sqlite-jdbc's SQLite and
 * reports a corrupt database file with this type, as SQLCipher does.
 */
package net.sqlcipher.database;

/**
 * An exception that indicates that the SQLite database file is corrupt.
 */
public class SQLiteDatabaseCorruptException extends SQLiteException {

    public SQLiteDatabaseCorruptException(String error) {
        super(error);
    }
}
