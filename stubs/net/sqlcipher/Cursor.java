/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher). The stand-in does the
 * database work through sqlite-jdbc's SQLite; the cursors it returns (net.sqlcipher.database.SQLiteCursor) carry this
 * type, as SQLCipher's do.
 */
package net.sqlcipher;

/**
 * A cursor over the result set of a SQLCipher database query.
 */
public interface Cursor extends android.database.Cursor {
}
