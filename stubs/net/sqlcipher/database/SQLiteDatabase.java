/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose
 * native code is built only for Android devices and cannot load on the JVM. This stand-in does all the database
 * work through the SQLite of org.xerial:sqlite-jdbc (native for x86 and Arm, with FTS5 as SQLCipher has it on a
 * device; Robolectric's SQLite lacks FTS5): each instance holds one JDBC connection, used by one thread at a time
 * (a transaction keeps it for its thread, as Android's SQLite does), and reports SQLite errors with SQLCipher's
 * exception types. Query results are read whole into a cursor (SQLiteCursor).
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

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteErrorCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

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

    /** The conflict clauses of insertWithOnConflict, by Android's CONFLICT_* values. */
    private static final String[] CONFLICT_VALUES =
            {"", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE"};

    /**
     * Factory for the cursors of a database. The app passes null everywhere; cursors here are always
     * {@link SQLiteCursor}s.
     */
    public interface CursorFactory {
    }

    private final Connection connection;
    private final boolean readOnly;

    /** Held by the thread that uses the connection; a transaction keeps it from begin to end. */
    private final ReentrantLock lock = new ReentrantLock(true);

    /** The open transactions, innermost first: {marked successful, a child failed}. */
    private final ArrayDeque<boolean[]> transactions = new ArrayDeque<>();

    private SQLiteDatabase(Connection connection, boolean readOnly) {
        this.connection = connection;
        this.readOnly = readOnly;
    }

    /**
     * Loads SQLCipher's native libraries. Nothing to load here: sqlite-jdbc loads its own on first use.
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
        if ((flags & CREATE_IF_NECESSARY) == 0 && !new File(path).isFile()) {
            throw new SQLiteException("unable to open database file: " + path);
        }
        // The factory and the NO_LOCALIZED_COLLATORS flag are both ignored here. No
        // android_metadata table is ever created, unlike SQLCipher, which creates one unless that
        // flag is set.
        return key(connect("jdbc:sqlite:" + path, (flags & OPEN_READONLY) != 0), password, hook);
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
        return key(connect("jdbc:sqlite::memory:", false), password, null);
    }

    private static SQLiteDatabase connect(String url, boolean readOnly) {
        final SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(readOnly);
        config.setBusyTimeout(30000);
        try {
            return new SQLiteDatabase(config.createConnection(url), readOnly);
        }
        catch (java.sql.SQLException e) {
            throw translate(e);
        }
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
            final Cursor cursor = database.rawQuery("PRAGMA application_id", null);
            cursor.moveToFirst();
            final int recorded = cursor.getInt(0);
            cursor.close();
            if (recorded == 0) {
                if (tag != 0 && !database.readOnly) {
                    database.execSQL("PRAGMA application_id = " + tag);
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
        catch (RuntimeException e) {
            database.close();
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
     * Maps an error of SQLite to the SQLCipher exception of the same kind.
     */
    static SQLException translate(java.sql.SQLException e) {
        final int code = e.getErrorCode() & 0xff;
        final SQLException translated;
        if (code == SQLiteErrorCode.SQLITE_CORRUPT.code || code == SQLiteErrorCode.SQLITE_NOTADB.code) {
            translated = new SQLiteDatabaseCorruptException(e.getMessage());
        }
        else if (code == SQLiteErrorCode.SQLITE_IOERR.code) {
            translated = new SQLiteDiskIOException(e.getMessage());
        }
        else {
            translated = new SQLiteException(e.getMessage());
        }
        translated.initCause(e);
        return translated;
    }

    /**
     * Runs one statement with its arguments bound (a String bound as text, a number as a number, a byte[] as a
     * blob, null as NULL) and returns its rows as a cursor, or the number of rows it changed when rows is false.
     */
    private Object run(String sql, Object[] args, boolean rows) {
        lock.lock();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; args != null && i < args.length; i++) {
                final Object arg = args[i] instanceof Boolean ? ((Boolean) args[i] ? 1 : 0) : args[i];
                statement.setObject(i + 1, arg);
            }
            if (!rows) {
                return statement.execute() ? 0 : statement.getUpdateCount();
            }
            final List<Object[]> values = new ArrayList<>();
            String[] names = new String[0];
            if (statement.execute()) {
                try (ResultSet result = statement.getResultSet()) {
                    final ResultSetMetaData meta = result.getMetaData();
                    names = new String[meta.getColumnCount()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = meta.getColumnLabel(i + 1);
                    }
                    while (result.next()) {
                        final Object[] row = new Object[names.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = result.getObject(i + 1);
                        }
                        values.add(row);
                    }
                }
            }
            return new SQLiteCursor(names, values);
        }
        catch (java.sql.SQLException e) {
            throw translate(e);
        }
        finally {
            lock.unlock();
        }
    }

    private long lastInsertRowId(int changed) {
        final Cursor cursor = rawQuery("SELECT last_insert_rowid()", null);
        cursor.moveToFirst();
        final long rowId = changed > 0 ? cursor.getLong(0) : -1;
        cursor.close();
        return rowId;
    }

    /**
     * Changes the password of the database; it must be opened with the new one from now on.
     */
    public void changePassword(String password) {
        execSQL("PRAGMA application_id = " + keyTag(password));
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        }
        catch (java.sql.SQLException e) {
            return false;
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void close() {
        lock.lock();
        try {
            connection.close();
        }
        catch (java.sql.SQLException e) {
            throw translate(e);
        }
        finally {
            lock.unlock();
        }
    }

    public int getVersion() {
        final Cursor cursor = rawQuery("PRAGMA user_version", null);
        cursor.moveToFirst();
        final int version = cursor.getInt(0);
        cursor.close();
        return version;
    }

    public void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    /**
     * Begins a transaction, which may be nested; this thread keeps the database until the outermost one ends.
     */
    public void beginTransaction() {
        lock.lock();
        try {
            if (transactions.isEmpty()) {
                // BEGIN IMMEDIATE lets other connections keep reading until the commit. SQLCipher,
                // like Android, begins its transactions in EXCLUSIVE mode.
                execSQL("BEGIN IMMEDIATE");
            }
            transactions.push(new boolean[2]);
        }
        catch (RuntimeException e) {
            lock.unlock();
            throw e;
        }
    }

    public void setTransactionSuccessful() {
        if (!inTransaction()) {
            throw new IllegalStateException("no transaction pending");
        }
        // Marking the same transaction successful twice is allowed here. SQLCipher throws
        // IllegalStateException on the second call.
        transactions.peek()[0] = true;
    }

    /**
     * Ends the innermost transaction. The outermost one commits when it and each nested one were marked
     * successful, and rolls back otherwise.
     */
    public void endTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("no transaction pending");
        }
        try {
            final boolean[] ended = transactions.pop();
            final boolean successful = ended[0] && !ended[1];
            if (!transactions.isEmpty()) {
                transactions.peek()[1] |= !successful;
            }
            else {
                execSQL(successful ? "COMMIT" : "ROLLBACK");
            }
        }
        finally {
            lock.unlock();
        }
    }

    public boolean inTransaction() {
        return lock.isHeldByCurrentThread() && !transactions.isEmpty();
    }

    /**
     * Commits the transaction and begins a new one when another thread waits for the database.
     */
    public boolean yieldIfContendedSafely() {
        if (!inTransaction() || transactions.size() > 1 || !lock.hasQueuedThreads()) {
            return false;
        }
        transactions.peek()[0] = true;
        endTransaction();
        beginTransaction();
        return true;
    }

    /**
     * Executes a single SQL statement that returns no rows.
     */
    public void execSQL(String sql) {
        run(sql, null, false);
    }

    /**
     * Executes a single SQL statement, reading and discarding any rows it returns.
     */
    public void rawExecSQL(String sql) {
        run(sql, null, false);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return (Cursor) run(sql, selectionArgs, true);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return rawQuery(android.database.sqlite.SQLiteQueryBuilder.buildQueryString(distinct, table, columns,
                selection, groupBy, having, orderBy, limit), selectionArgs);
    }

    /**
     * Inserts a row.
     *
     * @return the row ID of the new row, or -1 if an error occurred
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return insertWithOnConflict(table, nullColumnHack, values, 0);
        }
        catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Inserts a row.
     *
     * @return the row ID of the new row
     * @throws SQLException if the row could not be inserted
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return insertWithOnConflict(table, nullColumnHack, values, 0);
    }

    /**
     * Inserts a row, resolving a conflict with the given CONFLICT_* algorithm (values as in Android's
     * SQLiteDatabase).
     *
     * @return the row ID of the new row, or -1 if the row was not inserted
     */
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        final StringBuilder sql = new StringBuilder("INSERT").append(CONFLICT_VALUES[conflictAlgorithm])
                .append(" INTO ").append(table).append('(');
        final Object[] args;
        if (initialValues == null || initialValues.isEmpty()) {
            args = null;
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        }
        else {
            args = new Object[initialValues.size()];
            int i = 0;
            for (String column : initialValues.keySet()) {
                sql.append(i > 0 ? "," : "").append(column);
                args[i++] = initialValues.get(column);
            }
            sql.append(") VALUES (?").append(",?".repeat(args.length - 1)).append(')');
        }
        lock.lock();
        try {
            return lastInsertRowId((Integer) run(sql.toString(), args, false));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * @return the number of rows updated
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Null values give a NullPointerException here, and empty values give an SQL syntax error
        // (SQLiteException). SQLCipher throws IllegalArgumentException for both.
        final StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        final int count = values.size() + (whereArgs == null ? 0 : whereArgs.length);
        final Object[] args = new Object[count];
        int i = 0;
        for (String column : values.keySet()) {
            sql.append(i > 0 ? "," : "").append(column).append("=?");
            args[i++] = values.get(column);
        }
        for (int j = 0; i < count; j++) {
            args[i++] = whereArgs[j];
        }
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        return (Integer) run(sql.toString(), args, false);
    }

    /**
     * @return the number of rows deleted
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return (Integer) run("DELETE FROM " + table
                + (whereClause != null && !whereClause.isEmpty() ? " WHERE " + whereClause : ""), whereArgs, false);
    }
}
