/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (net.zetetic:android-database-sqlcipher).
 * The stand-in does the database work through sqlite-jdbc's SQLite (see SQLiteDatabase here: no encryption, the
 * password only gates opening).
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * A helper class to manage database creation and version management of a password-protected database.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int newVersion;

    private SQLiteDatabase database;
    private boolean isInitializing;

    /**
     * @param name the database file name in the app's databases directory, or null for an in-memory database
     * @param version the schema version; onCreate/onUpgrade bring the database to it
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.newVersion = version;
    }

    /**
     * Called when the database is created for the first time, inside a transaction.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database's version is older than the helper's, inside a transaction.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the database has been opened, after it was created or upgraded as needed.
     */
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Opens (creating and upgrading as needed) the database for reading and writing with the given password.
     * Once opened, the same database is returned until it is closed.
     *
     * @throws SQLiteException if the database cannot be opened, e.g. the password is wrong
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }
        if (isInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            isInitializing = true;
            if (name == null) {
                db = SQLiteDatabase.create(factory, password);
            }
            else {
                final File path = context.getDatabasePath(name);
                final File dir = path.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                db = SQLiteDatabase.openOrCreateDatabase(path.getPath(), password, factory);
            }

            final int version = db.getVersion();
            if (version != newVersion) {
                if (version > newVersion) {
                    throw new SQLiteException("Can't downgrade database from version " + version + " to " + newVersion);
                }
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    }
                    else {
                        onUpgrade(db, version, newVersion);
                    }
                    db.setVersion(newVersion);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
            return db;
        }
        finally {
            isInitializing = false;
            if (success) {
                if (database != null && database != db) {
                    database.close();
                }
                database = db;
            }
            else if (db != null) {
                db.close();
            }
        }
    }
}
