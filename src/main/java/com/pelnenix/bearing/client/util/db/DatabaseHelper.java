package com.pelnenix.bearing.client.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

/**
 * Helper Class to assist with ensuring a database (and its schema) exists.  Handles the initial setup and creation of a database file,
 * but this class should be extended to define the schema of the database.
 */
@Deprecated
public abstract class DatabaseHelper
{
    /****************************
     *    CLASS CONSTANTS
     ****************************/
	private static final String TAG = DatabaseHelper.class.getSimpleName();
    
    /**
     * Built once when the class loads, so ApplicationDelegate.getContext() must already return a
     * context the first time any member of this class is touched.
     */
    public static final String APP_DB_FULL_PATH = String.format("%s/%s", DatabaseHelper.getAbsoluteDatabaseStoragePath(), "tumbleweed.sqlite3");


    /**********************
     *     MEMBERS
     **********************/
    Exception e;
    private String name;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int newVersion;
    private SQLiteDatabaseHolder writableDatabase;
    private boolean isLoading = false;
    private boolean databaseExists = false;

    /*********************
     *     CTOR(S)
     *********************/
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version)
            throws IllegalStateException {
        // Versions start at 1. openWritableDatabase compares this value with the version stored in
        // the file to decide whether onUpgrade runs.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.name = name;
        this.cursorFactory = cursorFactory;
        this.newVersion = version;
        // init runs inside the constructor, so getDBContextType() and getEventOid() run before
        // subclass fields are assigned. Overrides must not rely on those fields.
        this.init(context);
    }
    
    public DatabaseHelper(Context context, String name) {
    	// Every helper built with this constructor expects the same fixed schema version. A file
    	// whose stored version differs goes through onUpgrade on open.
    	this(context, name, null, 1188);
    }
    
    protected void init(Context context) {
    	CipherHelper ch = new CipherHelper();
    	// The SQLCipher native libraries must be loaded before the first open in
    	// ensureDatabaseExists.
    	ch.loadLibs(context);
    	// A null or empty name skips file setup. Such a helper has no file until
    	// ensureDatabaseExists is called explicitly.
    	if (!StringUtility.isNullOrEmpty(this.name)) {
    		this.ensureDatabaseExists();
    	}
    }

    
    /***************************
     *    STATIC METHODS
     ***************************/
    
    /**
	 * concatenates application storage path and database folder name to obtain
	 *         absolute path for database storage location
	 */
	public static String getAbsoluteDatabaseStoragePath() {
		return ApplicationDelegate.getContext().getDir("databases", Context.MODE_PRIVATE).getAbsolutePath();
	}
	
    /**
     * returns absolute path for database file at given {@code oid}
     * @param oid
     * @return absolute database file path or null if oid is not defined
     */
    public static String getEventDBFullPathForOid(String oid) {
        if (oid == null) {
            return null;
        }
        // For oid "abc" this gives "<databases dir>/abc/abc.sqlite3". Each event gets its own
        // subdirectory named after its oid.
        return String.format("%s/%s/%s.sqlite3", getAbsoluteDatabaseStoragePath(), oid, oid);
    }
    
    public static String getEventDBDirForOid(String oid) {
    	if (oid == null) {
    		return null;
    	}
    	return String.format("%s/%s", getAbsoluteDatabaseStoragePath(), oid);
    }
    
    /**
     * Convenience method to copy common columns from one Cursor to ContentValues.
     * @param c
     * @param cv
     * @param columns
     */
    public static void copySparseContents(Cursor c, ContentValues cv, String... columns) {
		// Every named column must exist in the cursor, and the cursor must already be positioned
		// on a row. Values are copied as strings whatever their column type.
		for (String column : columns) {
			cv.put(column, c.getString(c.getColumnIndex(column)));
		}
	}
    
    public static String getLegacyDatabasePassword() {
    	// Fixed key that getWritableDatabase falls back to when the stored password is empty or
    	// does not open the file.
    	final String result = StringUtility.convertBase64String("YzYwMjQyYzYzOTQ5YzQ3ZDJjMzFjM2M1NjczZDFiMDQzN2Y1N2ExYjI3ODE3MzMyYmYwNWI0YTI2OGJjZDBjNgo");
    	return result;    	
    }

    public static String generateRandomDatabasePassword() {
    	final int passwordLength = 32;
    	String databasePassword = "";
    	try {
    		// generate a random password
    		
    		final SecureRandom secureRandom = new SecureRandom();
    		// 32 random bytes encode to 44 Base64 characters ending in "=", and Base64.DEFAULT
    		// also appends a newline. Cutting to 30 characters drops both and keeps 180 random
    		// bits.
    		final byte[] salt = new byte[passwordLength];
    		secureRandom.nextBytes(salt);
    		
    		// convert to base 64 so its printable
    		databasePassword = Base64.encodeToString(salt, Base64.DEFAULT);
    		
    		// base 64 encoding adds padding that we don't need
    		databasePassword = databasePassword.substring(0, passwordLength-2);
    	} catch (Exception e) {
    		// should never hit this
    		CCLogger.error(TAG, "generateRandomDatabasePassword", 
    				"failed to generate random password", e);
    		// Null is treated as a failed store by setDatabasePassword callers, so no re-key
    		// happens.
    		return null;
    	}
    	
    	return databasePassword;
    }
    
    /*****************************
     *     ABSTRACT METHODS
     *****************************/
    public abstract DBContextType getDBContextType();
    
    /*****************************
     *     INSTANCE METHODS
     *****************************/
    
    /**
     * convenience method for determining if the database exists and creating it if it doesn't.
     */
    public synchronized void ensureDatabaseExists() {
    	if(!this.databaseExists) {

            // Short-circuits: the schema is checked only if the file exists or was copied. On any
            // failure the flag stays false, so the next call retries the whole sequence.
            this.databaseExists = this.createDatabase() && this.validateSchemaExists();
    	}
	}// ensureDatabaseExists
    
    /**
     * Checks to see if there's a table in sqlite_master on the database opened from {@code getWritableDatabase()}.
     * If we don't have a page number 0 of our database file, we won't have anything in sqlite_master either.  So this
     * can be a sanity check to make sure we're not using a file that is not a valid database
     * or a blank DB that we chose to create from {@code createDatabase()}.
     * An empty schema causes the database file to be deleted.
     * @return True if we're not missing the page number 0 - meaning our database is probably at least a valid db file format.
     * false if the sqlite_master table was not found or if it has no rows.
     */
    private boolean validateSchemaExists() {
    	boolean schemaExists = false;
    	SQLiteDatabaseHolder dbHolder = null;
		Cursor cursor = null;
		

		try { 
			// Closing the holder in the finally block also closes the cached writableDatabase. The
			// next getWritableDatabase sees it closed and reopens it.
			if ((dbHolder = this.getWritableDatabase()) != null) {

				cursor = dbHolder.rawQuery("select * from sqlite_master", null);

				// A null cursor returns false without deleting anything. Only a cursor with zero
				// rows removes the file, so the next ensureDatabaseExists copies a fresh one.
				if (cursor != null && cursor.getCount() == 0) {
					CCLogger.error(TAG, "validateSchemaExists: ", "schema is empty!");
					cursor.close();
					cursor = null;


					String path = getFullDBPath();
					if (path != null) {
						File f = new File(path);
						f.delete(); //remove this file.

					}
					return false;
				} else if (cursor != null && cursor.getCount() > 0) {
					schemaExists = true;
					
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (dbHolder != null) {
				dbHolder.close();
			}
		}
    	
    	return schemaExists;
    }
    
    /**
     * copies the database from the bundle/asset dir to the app sandbox.
     * @return boolean, true if the file exists or was copied successfully, false if copy failed
     */
    public boolean createDatabase() {
    	boolean dbExists = this.checkDatabase();// returns true if writableDatabase exists
        if(!dbExists){
               // The file is copied only when it is missing. An existing file, even a stale one,
               // is kept.
               dbExists = this.copyDatabase();
               if (!dbExists) {
                   CCLogger.error(TAG, "createDatabase", "writableDatabase does not exist after copy");
               }
        }
		return dbExists;
    }
    
    /**
     * Convenience static method to determine if the writableDatabase file exists.  This will not create the file if it doesn't exist, so even if you call this
     * and it returns false, that's just a way to determine if/when you should call createDatabase.
     * Returns false if oid is null.
     * @param oid
     * @return boolean, true if file exists at full db file path, false otherwise or if oid is null
     */
    public static boolean databaseFileExists(String oid) {
    	
    	String path = DatabaseHelper.getEventDBFullPathForOid(oid);
    	
    	if (path == null) {
    		return false;
    	}
    	
    	File dbFile = new File(path);
    	return dbFile.exists();
    }
    
    
    /**
     * just checks to see if the database exists in the file system and returns boolean.
     * If a SQLiteException is thrown while resolving the path, we just return false.
     * @return boolean, true if the file exists, false otherwise
     */
    protected boolean checkDatabase() {
    	boolean checkDB = false;
    	try{
    		String dbFullPath = this.getFullDBPath();
    		
    		if (TextUtils.isEmpty(dbFullPath)) {
    			return false;
    		}

    		File dbFile = new File(dbFullPath);
    		checkDB = dbFile.exists();
    	}
    	catch(SQLiteException e){
    		CCLogger.error(TAG, "checkDatabase", "database doesn't exist yet", e);
    	}
     
    	return checkDB; 
    }
    
    /**
     * @return String, file path to database for this object
     */
    protected String getFullDBPath() {
    	String path = null;

    	DBContextType ctxType = this.getDBContextType();
    	if (ctxType == DBContextType.APP) {
    		path = DatabaseHelper.APP_DB_FULL_PATH;
    	} else {
    		// With the default getEventOid this path is null, so event helpers must override it to
    		// get a file at all.
    		path = DatabaseHelper.getEventDBFullPathForOid(this.getEventOid());
    	}
    	
    	return path;
    }
    
    /**
     * copies writableDatabase to full local file path, checks to see if writableDatabase exists after copying is done.
     * @return boolean, true if the file copied successfully and exists in file system, false if copy failed
     */
    protected synchronized boolean copyDatabase(){
    	boolean success = true;
    	try{
    		// close() throws while isLoading is set, so clear it temporarily
    		boolean wasLoading = this.isLoading;
    		this.isLoading = false;
    		
    		this.close();

    		// restore isLoading's state
    		this.isLoading = wasLoading;
        
    		File newDbFile;
            String fullPath;
            DBContextType ctxType = this.getDBContextType();
            if (ctxType == DBContextType.APP) {
                File dbDir = this.getDatabaseFileDirectory();
                newDbFile = new File(dbDir, "tumbleweed.sqlite3");

                // Creates an empty file if none exists. The bundle copy then writes over it at the
                // same path, because both directories are the app's private "databases" dir.
                newDbFile.createNewFile();

                FileManager.copyFromBundle("databases/tumbleweed.sqlite3", DatabaseHelper.getAbsoluteDatabaseStoragePath() + "/tumbleweed.sqlite3");

                fullPath = DatabaseHelper.APP_DB_FULL_PATH;
            } else {
                String oid = this.getEventOid();
                String path = DatabaseHelper.getEventDBFullPathForOid(oid);
                		
                if (path == null) {
                    return false;
                }

                // The unzip result is only checked for null. Success does not depend on the
                // returned path matching getFullDBPath().
                fullPath = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename
                        (StorageManager.getEventDBSourceName(oid), FileManager.getEventAssetAbsolutePath(), StorageManager.getEventDBName());
            }// unzip the zip file
        
            success = fullPath != null;
    		if (!success) {
    			CCLogger.error(TAG, ":copyDatabase failed");
    		}
    		
    		// Request to open DB to cause schema upgrade for AppDB and any PreviouslyOpenedEvent DB's.
    		this.getWritableDatabase();
    		

    	} catch (IOException e){
            CCLogger.error(TAG, "copyDatabase", ":copyDatabase copy failed - " + e.getCause() + ", " + e.getMessage() +
                        " (" + e.getClass() + ")", e);
    		success = false;
    		// The last copy failure is kept in this field. Success clears nothing, so it may hold
    		// an error from an earlier call.
    		this.e = e;
    	}//try/catch

    	return success;
    }//copyDatabase
    
    /**
     * Returns the app's private databases directory.
     * @return databases directory
     */
    private File getDatabaseFileDirectory() {
        return ApplicationDelegate.getContext().getDir("databases", Context.MODE_PRIVATE);
    }
    
	/**
	 * Create a writable database, creating or upgrading it as necessary.
	 * @return sqliteDatabase
	 */
    synchronized SQLiteDatabaseHolder getWritableDatabase() {
        // if the database was previous opened
        // make sure it's here before doing anything
        if (this.writableDatabase != null && this.writableDatabase.get() != null) {
            // The cached holder is reused only while it is open and writable. Otherwise a fresh
            // open is attempted with the passwords below.
            if (this.writableDatabase.isOpen()) {
                if (!this.writableDatabase.isReadOnly()) {
                    return this.writableDatabase;
                }
            }
        }

        SQLiteDatabaseHolder sqliteDatabase = null;

        String currentPassword = this.getDatabasePassword();
        if(!TextUtils.isEmpty(currentPassword)){
            // The stored password is tried first. A null result from any open means "try the next
            // key", not a fatal error.
            sqliteDatabase = this.openWritableDatabase(currentPassword);
        }

        if (sqliteDatabase == null) {
            // fallback to the legacy password
            sqliteDatabase = this.openWritableDatabase(DatabaseHelper.getLegacyDatabasePassword());
            if (sqliteDatabase != null) {
                if (TextUtils.isEmpty(currentPassword)) {
                    // migration needed, provide the db with the new password

                    currentPassword = DatabaseHelper.generateRandomDatabasePassword();
                    // The new password must be persisted before re-keying. If storing fails, the
                    // database is returned still keyed with the legacy password, so the file stays
                    // readable.
                    if (!this.setDatabasePassword(currentPassword)) {
                        return sqliteDatabase;
                    }

                }

                // Re-keys the file from the legacy key to the stored or newly generated password.
                // After this, only that password opens it.
                sqliteDatabase.updatePassword(currentPassword);

            } else {
                // NOTE: THIS SHOULD NOT HAPPEN
                String error = String.format("Couldn't open DB with key, trying to open DB as unencrypted for db = %s", this.getDBName());
                CCLogger.warn(error);
                CCLogger.error(TAG, "getWritableDatabase", "Can not open DB with legacy and generated keys.");
                // Last attempt after both keys failed. The result is returned as is and may be
                // null.
                sqliteDatabase = this.openWritableDatabase("");

            }
        }

        return sqliteDatabase;
    }

    public synchronized SQLiteDatabaseHolder openWritableDatabase(String currentPassword) {
        if (currentPassword == null) {
            return null;
        }

        SQLiteDatabase db = null;
        // Methods are synchronized, so this only trips on re-entry from the same thread while an
        // open is in progress.
        if (this.isLoading) {
            String error = "Error - getWritableDatabase called recursively. Throwing IllegalStateException. ";
            CCLogger.error(TAG, "getWritableDatabase", error);

            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        String path = null;
        boolean success = false;
        try {
            this.isLoading = true;

            if (name == null) {
                // With no name the database created here never sets success, so it is closed below
                // and null is returned.
                db = SQLiteDatabase.create(cursorFactory, currentPassword);
            } else {
                DBContextType dbContextType = this.getDBContextType();
                if (dbContextType == DBContextType.APP) {
                    path = DatabaseHelper.APP_DB_FULL_PATH;
                } else {
                    path = DatabaseHelper.getEventDBFullPathForOid(this.getEventOid());
                }

                // This method never creates the file. A missing file gives a null result, and
                // createDatabase must copy it in first.
                if (path != null && new File(path).exists()) {
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase database) {
                            // The KDF iteration count is applied before the key. It must match the
                            // count each file was keyed with, or the correct password will not
                            // open it.
                            database.execSQL("PRAGMA cipher_default_kdf_iter = 4000;");
                        }

                        @Override
                        public void postKey(SQLiteDatabase database) {
                            // no-op
                        }
                    };

                    db = SQLiteDatabase.openDatabase(path, currentPassword, cursorFactory, SQLiteDatabase.NO_LOCALIZED_COLLATORS, hook);
                }
                // only an opened file-backed database counts as success
                success = db != null;
            }

        } catch (SQLException e) {

            // Both branches differ only in logging. Every SQLException yields null so the caller
            // can try the next key.
            if (e instanceof SQLiteDatabaseCorruptException) {
                String error = "database corrupt!";
                CCLogger.error(TAG, "getWritableDatabase", error, e);

            } else {

                String error = String.format(
                        "Couldn't get a writableDatabase. Bad encryption key? path = %s. Error message = %s",
                        path, e.getLocalizedMessage());
                CCLogger.error(TAG, "getWritableDatabase", error, e);
            }

            // bail out because we can't operate on the database
            return null;
        } finally {
            // Cleared on every exit, including the early null return, so a failed open does not
            // make later opens or close() throw.
            this.isLoading = false;
        }

        if (success) {
            // The previous connection is closed before it is replaced, so at most one connection
            // per helper stays open.
            if (this.writableDatabase != null) {
                // close the previously opened database before replacing it
                SQLiteDatabase dbHolder = (SQLiteDatabase) this.writableDatabase.get();

                if (dbHolder != null) {
                    dbHolder.close();
                }
            }
            this.writableDatabase = new SQLCipherDatabase(db);

        }else if(db != null){
            db.close();
        }
        
		// if we opened a database and its version differs from newVersion
        // we run onUpgrade
        if (success && null != db) {
            int version = db.getVersion();
            // This also runs when the file's version is higher than newVersion. onUpgrade then
            // receives oldVersion > newVersion.
            if (version != newVersion) {
                try {
                    db.beginTransaction(); // do an upgrade in a transaction
                    this.onUpgrade(this.writableDatabase, version, newVersion);
                    // The version is written only after onUpgrade returns. If onUpgrade throws,
                    // the transaction rolls back, the old version stays, and the next open retries
                    // the upgrade.
                    db.setVersion(newVersion);
                    db.setTransactionSuccessful();
                } finally {// this will always run, even if exception thrown above!
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }// try/finally
            }
        }

        return success ? writableDatabase : null;

    }// openWritableDatabase

	/**
     * Close any open database object.
     */
    public synchronized void close() {
        // Throws rather than closing a connection that openWritableDatabase is still setting up.
        if (this.isLoading) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (this.writableDatabase != null) {
            final SQLiteDatabase sqliteDatabase = (SQLiteDatabase) this.writableDatabase.get();

            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                sqliteDatabase.close();
            }
            // The holder is dropped even if its database was already closed, so the next
            // getWritableDatabase opens a new one.
            this.writableDatabase = null;
        }
    }

    /**
     * Gets the db name
     * @return dbName
     */
    public abstract String getDBName();

    abstract String getDatabasePassword();

    abstract boolean setDatabasePassword(String password);
    
    /**
     * A class can define an eventOid that is used by functions to get the event-specific path to the Event's database file.
     * Derived classes should override this function to return an eventOid if it's an event-specific implementation.
     * @return String, null if not defined/implemented. Event oid for the database otherwise.
     */
    protected String getEventOid() {
    	// Null makes the event path null. checkDatabase and copyDatabase then report false, and
    	// openWritableDatabase returns null.
    	return null;
    }

    /**
     * Called when the version of the opened database differs from newVersion.
     * <p/>
     * 
     * By default, does nothing.
     *
	 * @param sqLiteDatabaseHolder
     *            the writableDatabase.
     * @param oldVersion
     *            an integer representing the current version of the DB on the
     *            device.
     * @param newVersion
     *            an integer representing the version this helper expects.
     */
    public void onUpgrade(SQLiteDatabaseHolder sqLiteDatabaseHolder, int oldVersion, int newVersion) {

	}// onUpgrade
}// DatabaseHelper
