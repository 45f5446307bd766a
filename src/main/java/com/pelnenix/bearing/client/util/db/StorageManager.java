package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Central point for a database connection to be accessed
 * unless it needs to be instantiated by a more concrete implementation.  This
 * class handles connections to the application database and to the
 * per-event databases (database-$EVENT-OID.db).
 * @see com.pelnenix.bearing.client.util.db.AppDatabaseOpenHelper
 * @see com.pelnenix.bearing.client.util.db.EventDatabaseOpenHelper
 * @see com.pelnenix.bearing.client.util.db.DatabaseHelper
 */
public class StorageManager {
    public static final String TAG = StorageManager.class.getSimpleName();

    // Mutex objects
    private static final Object EVENT_DB_MUTEX = new Object();
    private static final Object APP_DB_MUTEX = new Object();
    private static volatile StorageManager instance;

    /**
     * Only one application database
     */
    private DatabaseHelper appDatabaseHelper;

    private DatabaseQueryHelper queryHelper;

    /**
     * Event database helpers, keyed by event oid.
     */
    private final Map<String, DatabaseHelper> eventDatabases = new HashMap<String, DatabaseHelper>();

    /**
     * @return Mutex object
     */
    public static Object getMutexObject(final DBContextType databaseType) {
        if (DBContextType.APP == databaseType) {
            return APP_DB_MUTEX;
        }
        else {
            return EVENT_DB_MUTEX;
        }
    }

    public static synchronized StorageManager getInstance() {
        if(instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    private StorageManager() {

    }
    /**
     * Returns the database name of the active event.
     * 
     * @return active event database name, or null without an active event
     */
    public static String getEventDBName() {
        return getEventDBName(null);
    }

    // ============================================================
    // Database Source establishing
    // ============================================================
    /**
     * Method returning event database name
     * 
     * @param eventOid event oid; the active event oid is used when null
     * @return null If no event oid is available<br>
     *         Valid Event database name
     */
    public static String getEventDBName(String eventOid) {
        // Initialising event Oid with active event oid if it is null
        if (eventOid == null) {
            eventOid = activeEventOid;
        }
        if (eventOid == null) {
            return null;
        }
        return eventOid + ".sqlite3";
    }
    /**
     * Method returning event database source name
     * 
     * @param eventOid
     * @return database source name
     */
    public static String getEventDBSourceName(final String eventOid) {
        if (eventOid == null) {
            return null;
        }
        return "database-" + eventOid + ".db";
    }
  
    /**
     * Sets the active event oid that selects the event database.
     * 
     * @param eventOid
     */
    public static void setEventDatabaseOid(final String eventOid) {
        // Setting Active event Oid
        activeEventOid = eventOid;
    }
    /**
     * Returns current event Oid
     * 
     * @return Current event oid
     */
    public static String getEventDatabaseOid() {
        return activeEventOid;
    }

    /**
     * This method will return the appropriate database helper concrete class
     * based on the type requested
     */
    protected DatabaseHelper getDatabaseOpenHelper(final DBContextType dbType) {
        if (DBContextType.APP == dbType) {
            return getAppDatabaseOpenHelper();
        }

        final DBContext currentDbContext = getCurrentDbContext();

        if (currentDbContext == null) {
            return null;
        }

        return getDatabaseOpenHelper(currentDbContext);
    }

    protected DatabaseHelper getDatabaseOpenHelper(final DBContext dbContext) {
        if (dbContext instanceof DBContext.AppDb) {
                return getAppDatabaseOpenHelper();
        }
        else {
            return getEventDatabaseOpenHelper(dbContext);
        }
    }
    /**
     * @param dbContext database context
     * @return writable database, or null if no helper is available
     */
    protected SQLiteDatabaseHolder getWritableDatabaseForDBContext(final DBContext dbContext) {
        uiThreadCheck();
        synchronized (getMutexObject(DBContextType.EVENT)) {
            DatabaseHelper databaseHelper = getDatabaseOpenHelper(dbContext);

            if (databaseHelper != null) {
                return databaseHelper.getWritableDatabase();
            }
            else {
                return null;
            }
        }
    }

    /**
     * @param dbType database type
     * @return writable database, or null if no event database is available
     */
    protected SQLiteDatabaseHolder getWritableDatabaseForDBContext(final DBContextType dbType) {
        SQLiteDatabaseHolder database = null;
        
            if (DBContextType.EVENT.equals(dbType)) {
                DatabaseHelper  databaseHelper = getDatabaseOpenHelper(dbType);

                if (databaseHelper != null) {
                    database = databaseHelper.getWritableDatabase();
                }
            }
            else {
                DatabaseHelper  databaseHelper = getAppDatabaseOpenHelper();
                database = databaseHelper.getWritableDatabase();
            }
        return database;
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        uiThreadCheck();
        final DBContextType dbContextType = DBContextType.EVENT;
        return getWritableDatabaseForDBContext(dbContextType);
    }

    public DatabaseQueryHelper getDatabaseQueryHelper() {
        if (queryHelper == null) {
            queryHelper = new DatabaseQueryHelper();
        }
        return queryHelper;
    }

    // ============================================================
    // Database creation
    // ============================================================

    /**
     * @return Application database open helper
     */
    protected DatabaseHelper getAppDatabaseOpenHelper() {
        synchronized (APP_DB_MUTEX) {
            if (appDatabaseHelper == null) {
                appDatabaseHelper = new AppDatabaseOpenHelper(ApplicationDelegate.getContext());
            }
            return appDatabaseHelper;
        }
    }

    /**
     * @param dbContext database context of the event
     * @return event database open helper
     */
    public DatabaseHelper getEventDatabaseOpenHelper(final DBContext dbContext) {

        String eventOid = null;

        if ((dbContext).getEventOid() != null) {
            eventOid = (dbContext).getEventOid();
        }

        if (eventOid == null) {
            return null;
        }

        synchronized (EVENT_DB_MUTEX) {
            // Creating database only, if it is not created
            if (eventDatabases.get(eventOid) == null) {
                EventDatabaseOpenHelper eventDatabaseOpenHelper = new EventDatabaseOpenHelper(
                        ApplicationDelegate.getContext(), eventOid);
                if (eventDatabaseOpenHelper.getDBName() == null) {
                    CCLogger.warn(TAG, "getEventDatabaseOpenHelper: ", "attempted to open event database without event");
                    return null;
                }
                eventDatabases.put(eventOid, eventDatabaseOpenHelper);
            }
            return eventDatabases.get(eventOid);
        }
    }

    /**
     * Close the event database and remove it from the cache
     * 
     * @param eventOid event oid
     */
    public void closeEventDatabase(final String eventOid) {
        if (eventOid == null) {
            CCLogger.warn(TAG, "event oid is null");
            return;
        }

        closeEventDatabase(new DBContext.EventDb(eventOid));
    }

    /**
     * Closing event database
     */
    public void closeEventDatabase(final DBContext dbContext) {
        // Close database only if it has been opened previously
        if (eventDatabases.get(dbContext.getEventOid()) != null) {
            synchronized (getMutexObject(DBContextType.EVENT)) {
                eventDatabases.get(dbContext.getEventOid()).close();
            }
            eventDatabases.remove(dbContext.getEventOid());
        }
    }

    /**
     * Closing application database
     */
    public void closeAppDatabase() {
        if (appDatabaseHelper != null) {
            synchronized (getMutexObject(DBContextType.APP)) {
                appDatabaseHelper.close();
            }
            appDatabaseHelper = null;
        }
    }

    /**
     * Closes the event database of the given context and the application
     * database, so that both are opened again on next use.
     * 
     * @param dbContext database context of the event
     */
    public void forceReloadDatabase(final DBContext dbContext) {
        final String eventOid = dbContext.getEventOid();
        if (eventOid != null) {
            synchronized (EVENT_DB_MUTEX) {
                if (eventDatabases.get(eventOid) != null) {
                    eventDatabases.get(eventOid).close();
                    eventDatabases.remove(eventOid);
                }
            }
        }
        forceReloadAppDatabase();

    }

    /**
     * Close and removing previous app database from cache
     */
    public void forceReloadAppDatabase() {
        synchronized (APP_DB_MUTEX) {
            if (appDatabaseHelper != null) {
                appDatabaseHelper.close();
                appDatabaseHelper = null;
            }
        }
    }

    /**
     * Oid of the active event, whose database is used by default.
     */
    protected static String activeEventOid;

    /**
     * Create the assets directory and a .nomedia file in it. See FileManager
     * for more details.
     */
    public static void initAssetFileSystem() {
        final String assetPath = FileManager.getAssetAbsolutePath();

        try {
            final File assetDirectory = new File(assetPath);
            if (!assetDirectory.exists()) {
                if (!assetDirectory.mkdirs()) {
                    CCLogger.error("StorageManager failed to make asset file path directory");
                }
            }

            final File nomedia = new File(assetPath + ".nomedia");
            nomedia.createNewFile();
        }
        catch (final Exception e) {
            CCLogger.error(TAG, "initAssetFileSystem", String.format(
                    "Error - failed to create .nomedia file. assetPath = %s Error message = %s", assetPath,
                    e.getLocalizedMessage()), e);
        }
    }

    /**
     * Get the database context of the active event
     * 
     * @return current database context, or null without an active event
     */
    private DBContext getCurrentDbContext() {
        if (activeEventOid == null) {
            return null;
        }
        return new DBContext.EventDb(activeEventOid);
    }

    private static void uiThreadCheck() {
        if (ThreadUtil.isOnMainThread()) {
            CCLogger.error(TAG, "query: ",
                    "database access from UI thread.  This is known to cause lockups.  In the future this will throw an exception.",
                    new DatabaseException("Database access from UI thread"));
        }
    }

}
