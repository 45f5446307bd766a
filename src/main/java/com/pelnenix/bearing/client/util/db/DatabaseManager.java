package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;

import java.io.IOException;

public class DatabaseManager
{
    /***********************************
     *    CLASS CONSTANTS
     ***********************************/
    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**************************
     *    INSTANCE METHODS
     **************************/

    /**
     * Migrates the App database from a database file with the same name inside of the
     * application bundle.
     *
     * @param delegate Optional delegate to indicate progress or completion. Can be null
     * @return True if all went well, false if any errors happened
     */
    public boolean inflateAndMigrateBundledAppDb(ILongRunningProcessDelegate delegate)
    {
        // The destination directory plus the name must match DatabaseHelper.APP_DB_FULL_PATH, or
        // the file replaced here is not the one the app opens.
        return inflateBundledDatabaseAndMigrateDb(
                // Paths
                DatabaseHelper.getAbsoluteDatabaseStoragePath(),
                "tumbleweed.sqlite3",
                "databases/tumbleweed.sqlite3",
                // Type
                DBContextType.APP,
                // Delegate
                delegate);
    }

    /**
     * This method takes a sqlite3 database file from inside the application bundle
     * (either a plain bundled file or a zip archive)
     * and replaces the database at a given path, saving and restoring user data around the replacement.
     *
     * @param to                      The destination path
     * @param dbName                  The database name
     * @param fromBundledDatabasePath The source database file that we will be inspecting to migrate data
     * @param dbContextType           The DBContextType for this database (APP or EVENT)
     * @param delegate                An optional delegate to receive progress updates and completion. Can be null
     * @return True if all went well, false if any errors happened. If unzipping or restoring user data fails,
     * the backed up database is moved back to its original path.
     */
    public boolean inflateBundledDatabaseAndMigrateDb(String to, String dbName, String fromBundledDatabasePath, DBContextType dbContextType, final ILongRunningProcessDelegate delegate)
    {
        // Validate the parameters
        if (to == null || dbName == null || fromBundledDatabasePath == null)
        {
            return false;
        }

        String targetDatabasePath = to + "/" + dbName;
        // For dbName "tumbleweed.sqlite3" this is "<temp path>tumbleweed.sqlite3.bak"; nothing is
        // inserted between the temp path and the name.
        String backupDatabasePath = FileManager.getTempAbsolutePath() + dbName + ".bak";

        // Notify delegate
        if (delegate != null)
            delegate.processDidUpdateToPercentComplete(0);

        boolean restoreUserData;
        try {
            // Opens the existing database so saveUserData can read it. A failure is only logged,
            // and saving then reports its own result.
            StorageManager.getInstance().getDatabaseOpenHelper(dbContextType);
        } catch (Exception e) {
            CCLogger.error(TAG, "inflateBundledDatabaseAndMigrateDb", "Problem after database migration, couldn't open!", e);
        }
        // Save the userdata into memory from the existing database
        synchronized (StorageManager.getMutexObject(dbContextType)) {
            // A false result does not abort the migration. It only skips the restore step further
            // down.
            restoreUserData = DataMigrationManager.getInstance().saveUserData(dbContextType);
        }

        if (dbContextType == DBContextType.APP) {
            // we need close the old sqlite connection before restoring user data from app db
            StorageManager.getInstance().closeAppDatabase();
        }

        // Make a backup of the existing database
        if (!backupTargetDatabase(targetDatabasePath, backupDatabasePath))
        {
            return false;
        }

        // Notify delegate
        if (delegate != null)
            delegate.processDidUpdateToPercentComplete(25);

        // If the database is being updated from a zip archive...
        if (fromBundledDatabasePath.endsWith(".zip"))
        {
            // Unzip will overwrite the file at the unzip target
            String unzippedFilePath = FileManager.getInstance().unzipZipArchiveFromPathToPath(fromBundledDatabasePath, to, true);

            // Unzip operation failed
            if (unzippedFilePath == null)
            {
                CCLogger.warn(TAG, "inflateBundledDatabaseAndMigrateDb", "Failed to unzip bundled datase file! Restoring backed up database to original path and exiting migration");
                FileManager.getInstance().moveFileSafely(backupDatabasePath, targetDatabasePath);
                return false;
            }
        }
        // Otherwise it is being inflated from the bundle
        else
        {
            try
            {
                FileManager.copyFromBundle(fromBundledDatabasePath, targetDatabasePath);
            }
            catch (IOException e)
            {
                String error = String.format("Error copying database file from bundle. fromBundledDatabasePath = %s, targetDatabasePath = %s. Error message = %s",
                        fromBundledDatabasePath,
                        targetDatabasePath,
                        e.getLocalizedMessage());
                CCLogger.error(TAG, "inflateBundledDatabaseAndMigrateDb", error, e);
                FileManager.getInstance().moveFileSafely(backupDatabasePath, targetDatabasePath);

                return false;
            }
        }
        // Notify delegate
        if (delegate != null)
            delegate.processDidUpdateToPercentComplete(50);

        // Restore the userdata that was held in memory
        synchronized (StorageManager.getMutexObject(dbContextType)) {
            // Restores only if saving succeeded. A failed restore puts the backup back, so the
            // original database replaces the freshly inflated one.
            if (restoreUserData && !DataMigrationManager.getInstance().restoreUserData(delegate)) {
                CCLogger.warn(TAG, "inflateBundledDatabaseAndMigrateDb", "user data restore failed! Restoring backed up database to original path and exiting migration.");
                FileManager.getInstance().moveFileSafely(backupDatabasePath, targetDatabasePath);
                return false;
            }
        }
        // Delete the backup
        FileManager.deletePath(backupDatabasePath);

        // Notify delegate
        if (delegate != null)
        {
            delegate.processDidUpdateToPercentComplete(100);
            // Completion is reported only on success. Failure paths return false without calling
            // processDidComplete.
            delegate.processDidComplete(this);
        }

        return true;
    }

    /**
     * Copies database at one location to a backup path
     *
     * @param targetDatabasePath Target database path string
     * @param backupDatabasePath The place to copy it for a backup.
     * @return True if all went well, false if the copy failed
     */
    private boolean backupTargetDatabase(String targetDatabasePath, String backupDatabasePath)
    {
        boolean copied = false;

        try
        {
            // A false result and an IOException both count as a failed backup, and the caller then
            // stops before replacing anything.
            copied = FileManager.copy(targetDatabasePath, backupDatabasePath);
        }
        catch (IOException e)
        {
            // Eat the error
        }

        if (!copied)
        {
            String error = String.format("Error copying database file from bundle. targetDatabasePath = %s, backupDatabasePath = %s", targetDatabasePath, backupDatabasePath);
            CCLogger.error(TAG, "backupTargetDatabase", error);
        }

        return copied;
    }
}
