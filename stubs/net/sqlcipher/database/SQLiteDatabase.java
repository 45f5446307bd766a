/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose
 * native code is built only for Android devices and cannot load on the JVM. This stand-in does all the database
 * work through Android's own SQLite (android.database.sqlite.SQLiteDatabase, which Robolectric runs natively):
 * each instance wraps one Android database and delegates to it, reporting SQLite errors with SQLCipher's
 * exception types.
 *
 * THERE IS NO ENCRYPTION HERE: database files are plain SQLite files. The password is accepted but only its key
 * semantics are kept: a 32-bit tag derived from the password (SHA-256) is stored in the file's own header
 * (PRAGMA application_id), written when a database is first opened with a non-empty password and by
 * changePassword. Opening a tagged file with another password (or with "") fails with
 * SQLiteException "file is not a database", as SQLCipher fails on a wrong key. A file with no tag (a database
 * built elsewhere, or only ever opened with "") opens with any password and takes the first non-empty one.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SQLite database opened with a password.
 */
public class SQLiteDatabase {

    /** Open flag: open the database for reading and writing. */
    public static final int OPEN_READWRITE = 0x00000000;

    /** Open flag: open the database for reading only. */
    public static final int OPEN_READONLY = 0x00000001;

    /** Open flag: open the database without support for localized collators (no android_metadata table). */
    public static final int NO_LOCALIZED_COLLATORS = 0x00000010;

    /** Open flag: create the database file if it does not exist. */
    public static final int CREATE_IF_NECESSARY = 0x10000000;

    private static final String NOT_A_DATABASE =
            "file is not a database: , while compiling: select count(*) from sqlite_master;";

    /**
     * Factory for the cursors of a database. The app passes null everywhere; cursors here are always
     * {@link SQLiteCursor}s over Android's SQLite.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Loads SQLCipher's native libraries. Nothing to load here: Android's SQLite is always available.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the database at path with the given password.
     *
     * @param flags OPEN_READWRITE or OPEN_READONLY, optionally with CREATE_IF_NECESSARY and NO_LOCALIZED_COLLATORS
     * @param hook called around the key step; may be null
     * @throws SQLiteException if the file cannot be opened, or "file is not a database" if the password is wrong
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
            SQLiteDatabaseHook hook) {
        final android.database.sqlite.SQLiteDatabase opened;
        try {
            opened = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                    flags & (OPEN_READONLY | NO_LOCALIZED_COLLATORS | CREATE_IF_NECESSARY));
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
        return key(new SQLiteDatabase(opened), password, hook);
    }

    /**
     * Opens the database at path with the given password, creating the file if it does not exist.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY, null);
    }

    /**
     * Creates an in-memory database, deleted when it is closed.
     */
    public static SQLiteDatabase create(CursorFactory factory, String password) {
        final android.database.sqlite.SQLiteDatabase opened;
        try {
            opened = android.database.sqlite.SQLiteDatabase.create(null);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
        return key(new SQLiteDatabase(opened), password, null);
    }

    /**
     * Applies the password to a freshly opened database: checks it against the key tag of the file, or records
     * it there when the file has none. Closes the database and throws if the password does not match.
     */
    private static SQLiteDatabase key(SQLiteDatabase database, String password, SQLiteDatabaseHook hook) {
        try {
            if (hook != null) {
                hook.preKey(database);
            }
            final int tag = keyTag(password);
            final int recorded = (int) android.database.DatabaseUtils.longForQuery(database.db,
                    "PRAGMA application_id", null);
            if (recorded == 0) {
                if (tag != 0 && !database.db.isReadOnly()) {
                    database.db.execSQL("PRAGMA application_id = " + tag);
                }
            }
            else if (recorded != tag) {
                throw new SQLiteException(NOT_A_DATABASE);
            }
            if (hook != null) {
                hook.postKey(database);
            }
            return database;
        }
        catch (android.database.SQLException e) {
            database.db.close();
            throw translate(e);
        }
        catch (RuntimeException e) {
            database.db.close();
            throw e;
        }
    }

    /**
     * The key tag stored for a password: 0 (no key) for an empty password, otherwise the first four bytes of its
     * SHA-256, never 0.
     */
    private static int keyTag(String password) {
        if (password == null || password.isEmpty()) {
            return 0;
        }
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            final int tag = ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8)
                    | (digest[3] & 0xff);
            return tag == 0 ? 1 : tag;
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps an error of Android's SQLite to the SQLCipher exception of the same kind.
     */
    static SQLException translate(android.database.SQLException e) {
        final SQLException translated;
        if (e instanceof android.database.sqlite.SQLiteDatabaseCorruptException) {
            translated = new SQLiteDatabaseCorruptException(e.getMessage());
        }
        else if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
            translated = new SQLiteDiskIOException(e.getMessage());
        }
        else if (e instanceof android.database.sqlite.SQLiteException) {
            translated = new SQLiteException(e.getMessage());
        }
        else {
            translated = new SQLException(e.getMessage());
        }
        translated.initCause(e);
        return translated;
    }

    private static Cursor wrap(Cursor cursor) {
        return cursor == null ? null : new SQLiteCursor(cursor);
    }

    /** The Android database doing the work, for {@link SQLiteQueryBuilder}. */
    android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    /**
     * Changes the password of the database; it must be opened with the new one from now on.
     */
    public void changePassword(String password) {
        try {
            db.execSQL("PRAGMA application_id = " + keyTag(password));
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }

    public int getVersion() {
        try {
            return db.getVersion();
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void setVersion(int version) {
        try {
            db.setVersion(version);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        try {
            db.beginTransaction();
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return db.yieldIfContendedSafely();
    }

    /**
     * Executes a single SQL statement that returns no rows.
     */
    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return wrap(db.rawQuery(sql, selectionArgs));
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Inserts a row.
     *
     * @return the row ID of the new row, or -1 if an error occurred
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Inserts a row.
     *
     * @return the row ID of the new row
     * @throws SQLException if the row could not be inserted
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Inserts a row, resolving a conflict with the given CONFLICT_* algorithm (values as in Android's
     * SQLiteDatabase).
     *
     * @return the row ID of the new row, or -1 if the row was not inserted
     */
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * @return the number of rows updated
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * @return the number of rows deleted
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        }
        catch (android.database.SQLException e) {
            throw translate(e);
        }
    }
}
