package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import de.greenrobot.dao.DbUtilsKt;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteException;

/**
 * Utility designed to handle various scenarios that can arise when migrating databases.
 */
public class EventDatabaseMigrationUtility {

    private static final String TAG = EventDatabaseMigrationUtility.class.getSimpleName();

    private WeakReference<Context> contextRef;

    private SQLiteDatabaseHolder db;
    private MigrationSpec spec;

    public enum MigrationStatus {
        SUCCESS,
        OUT_OF_SPACE_ERROR,
        GENERAL_ERROR
    }

    public EventDatabaseMigrationUtility(Context context, String eventOid, MigrationSpec spec) {
        this(context, StorageManager.getInstance().getWritableDatabaseForDBContext(new DBContext.EventDb(eventOid)), spec);
    }

    public EventDatabaseMigrationUtility(Context context, SQLiteDatabaseHolder db, MigrationSpec spec) {
        contextRef = new WeakReference<>(context);
        this.db = db;
        if (db == null) {
            throw new IllegalStateException("database cannot be null while migrating");
        }

        if (spec == null) {
            this.spec = new MigrationSpec.EventSchemaSpec();
        } else {
            this.spec = spec;
        }
    }

    /**
     * Gets the names of all migration scripts that need to be run. The scripts are located in the spec's
     * asset directory, end in .sql.enc and start with a 10 character version number, so that sorting the
     * names gives the order of execution.
     *
     * If the schema migrations table doesn't exist, getMigrationScriptsToRun() returns all migration scripts.
     *
     * @return all scripts to run during this migration or null if the method was unable to get the scripts.
     */
    public List<String> getMigrationScriptsToRun() {
        Context context = contextRef.get();
        if (context == null) {
            CCLogger.error(TAG, "getMigrationScriptsToRun", "Unable to get migration scripts - context was destroyed");
            return null;
        }

        String[] scripts = spec.getMigrations(context);

        try {
            if (schemaMigrationsTableExists() == false) {
                logMessageInDebugModeOnly("getMigrationScriptsToRun", "Running all migration scripts.");
                return filterScripts(Arrays.asList(scripts));
            }

            int schemaVersion = getSchemaVersion();

            logMessageInDebugModeOnly("getMigrationScriptsToRun", "Running scripts to migrate from schema version = " + schemaVersion);

            if (schemaVersion > 0) {
                final List<String> migrations = new ArrayList<>();

                if (scripts.length > 0) {
                    for (String script : scripts) {
                        int nameVersion = getVersionFromName(script);

                        logMessageInDebugModeOnly("getMigrationScriptsToRun", "Verifying migration = " + script);

                        if (nameVersion > 0) {
                            if (schemaVersion < nameVersion) {
                                logMessageInDebugModeOnly("getMigrationScriptsToRun", "Adding migration = " + script);
                                migrations.add(script);
                            }
                        } else {
                            CCLogger.error(TAG, "getMigrationScriptsToRun", "Unable to get migration scripts due to invalid script = " + script);
                        }
                    }
                } else {
                    logMessageInDebugModeOnly("getMigrationScriptsToRun", "No migration scripts to run.");
                }

                return migrations;
            }

            CCLogger.error(TAG, "getMigrationScriptsToRun", "Unable to get migration scripts - schema version could not determined");
        } catch (MigrationException e) {
            CCLogger.error(TAG, "getMigrationScriptsToRun", "Unable to get migration scripts due to migration error", e);
        }

        return null;
    }

    /**
     * Filters out all files that do not end with {@code .sql.enc}
     */
    private List<String> filterScripts(List<String> scripts) {
        if (scripts != null) {
            scripts = scripts.stream().filter(script -> script.endsWith(".sql.enc")).collect(Collectors.toList());
        }
        return scripts;
    }

    /**
     * Looks at an android asset's name and extracts the version number from its first 10 characters.
     *
     * If the name doesn't end in .sql.enc, is too short or doesn't start with a version number,
     * -1 is returned.
     */
    int getVersionFromName(String name) {

        //verify file ends in .sql.enc
        if (name.endsWith(".sql.enc")) {
            //extract version from filename
            if (name.length() >= 5 + 10 + 3) {//minimum length of a valid script name
                String s_version = name.substring(0, 10);//length of version number in filename

                try {
                    return Integer.parseInt(s_version);
                } catch (NumberFormatException e) {
                    CCLogger.error(TAG, "getVersionFromName", "Invalid version in name = " + name);
                }
            }
        }

        return -1;
    }

    private int getSchemaVersion() {
        Cursor rv = null;
        String query = "select version from " + spec.getMigrationTable();

        try {
            rv = queryDatabase(query);

            if ((rv != null) && rv.moveToFirst()) {
                return rv.getInt(0);
            }
        } finally {
            if (rv != null) {
                rv.close();
            }
        }

        return -1;
    }

    private boolean schemaMigrationsTableExists() throws MigrationException {
        Cursor rv = null;
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" +
                spec.getMigrationTable() + "'";

        try {
            rv = queryDatabase(query);
            if ((rv != null) && (rv.getCount() > 0)) {
                return true;
            }
        } catch (SQLiteDiskIOException ex) {
            throw new MigrationException("Unable to check schema due to sqlite disk i/o error", ex);
        } finally {
            if (rv != null) {
                rv.close();
            }
        }

        return false;
    }

    private Cursor queryDatabase(String query) {
        if ((Object) db instanceof SQLiteDatabase) {
            return SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) db, query, null);
        } else {
            return db.rawQuery(query, null);
        }
    }

    /**
     * Run a migration.
     *
     * @return MigrationStatus#SUCCESS if the migration was successful, MigrationStatus#GENERAL_ERROR if the migration
     * was not successful.
     */
    public MigrationStatus runMigration(String migrationScriptName) {
        Context context = contextRef.get();
        if (context == null) {
            return MigrationStatus.GENERAL_ERROR;
        }
        try {
            logMessageInDebugModeOnly("runMigration", "Successfully ran " + DbUtilsKt.executeSqlScript(context, db, spec.getPath() + "/" + migrationScriptName) + " statements in " + migrationScriptName + " during migration.");
            return MigrationStatus.SUCCESS;
        } catch (SQLException sqle) {
            CCLogger.error(TAG, "runMigration", "Unable to run migration " + migrationScriptName + " due to sql error.", sqle);
        } catch (IOException ioe) {
            CCLogger.error(TAG, "runMigration", "Unable to run migration " + migrationScriptName + " due to I/O error.", ioe);
        } catch (SQLiteException e) {
            CCLogger.error(TAG, "runMigration", "Unable to run migration " + migrationScriptName + " due to sqlcipher error.", e);
        }

        return MigrationStatus.GENERAL_ERROR;
    }

    /**
     * Save a backup of the event database before running migrations.
     *
     * @return MigrationStatus.SUCCESS if the backup was made successfully, MigrationStatus.OUT_OF_SPACE_ERROR if the backup failed due to insufficient space,
     * and MigrationStatus.GENERAL_ERROR if any other error occurred.
     */
    public MigrationStatus makeBackup(File copy, File source) {
        if ((copy == null) || (source == null)) {
            return MigrationStatus.GENERAL_ERROR;
        }

        try {
            //check for available space
            File directory = source.getParentFile();
            if (directory != null) {
                long availableSpace = directory.getUsableSpace();
                long requiredSpace = copy.length() + 1000000;
                if (availableSpace < requiredSpace) {
                    return MigrationStatus.OUT_OF_SPACE_ERROR;
                }
            }

            //try the copy
            if (FileManager.copy(copy, source) > 0) {
                return MigrationStatus.SUCCESS;
            }
        } catch (IOException ioe) {
            String message = ioe.getMessage();
            if ("No space left on device" .equals(message)) {
                return MigrationStatus.OUT_OF_SPACE_ERROR;
            }
        }

        return MigrationStatus.GENERAL_ERROR;
    }

    public static MigrationStatus migrate(Context context, String eventOid) {
        return migrate(context, eventOid, new MigrationSpec.EventSchemaSpec());
    }

    public static MigrationStatus migrate(Context context, String eventOid, MigrationSpec migrationSpec) {

        String sourcePath, backupPath;
        File source, copy;
        MigrationStatus status;
        //back-up event database before migrating.
        try {
            EventDatabaseMigrationUtility eventDBMigrationUtil = new EventDatabaseMigrationUtility(context, eventOid, migrationSpec);

            sourcePath = DatabaseHelper.getEventDBFullPathForOid(eventOid);

            if (sourcePath == null) {
                return EventDatabaseMigrationUtility.MigrationStatus.GENERAL_ERROR;
            }

            source = new File(sourcePath);
            backupPath = sourcePath + ".copy";
            copy = new File(backupPath);

            status = eventDBMigrationUtil.makeBackup(source, copy);//make a copy
            if (status != EventDatabaseMigrationUtility.MigrationStatus.SUCCESS) {
                return status;
            }

            //get scripts to run
            List<String> scriptsToRun = eventDBMigrationUtil.getMigrationScriptsToRun();
            if (scriptsToRun == null) {
                return MigrationStatus.GENERAL_ERROR;
            }

            //run scripts
            for (String scriptToRun : scriptsToRun) {
                status = eventDBMigrationUtil.runMigration(scriptToRun);

                if (status != EventDatabaseMigrationUtility.MigrationStatus.SUCCESS) {
                    break;
                }
            }

            //in case anything went wrong, revert to old database.
            if (status != EventDatabaseMigrationUtility.MigrationStatus.SUCCESS) {
                if (!(source.delete() && copy.renameTo(source))) {
                    CCLogger.error(TAG, "migrateAndLaunchEvent", "Unable to restore backup = " + backupPath + " to source = " + sourcePath);
                } else {
                    copy.delete();
                }
            } else {
                copy.delete();
            }

            return status;

        } catch (IllegalStateException e) {
            CCLogger.error(TAG, "doInBackground: ", e.getMessage());
        }

        return EventDatabaseMigrationUtility.MigrationStatus.GENERAL_ERROR;
    }

    public static MigrationStatus migrateSyncableRepositoriesForEvent(String eventOid) {
        MigrationStatus status = migrate(ApplicationDelegate.getContext(), eventOid);
        return status == MigrationStatus.SUCCESS ? migrate(ApplicationDelegate.getContext(), eventOid, new MigrationSpec.NativeSpec()) : status;
    }

    private void logMessageInDebugModeOnly(String methodName, String message) {
    }
}
