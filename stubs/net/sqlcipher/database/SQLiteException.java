/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite and reports its SQLite errors with this type,
 * as SQLCipher does.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * A SQLite exception that indicates there was an error with SQL parsing or execution.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }
}
