/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite; the hook is called around the key step of
 * SQLiteDatabase.openDatabase, as in SQLCipher.
 */
package net.sqlcipher.database;

/**
 * Callbacks run while a database is being opened.
 */
public interface SQLiteDatabaseHook {

    /**
     * Called right after the database file is opened, before the key is applied.
     */
    void preKey(SQLiteDatabase database);

    /**
     * Called right after the key is applied.
     */
    void postKey(SQLiteDatabase database);
}
