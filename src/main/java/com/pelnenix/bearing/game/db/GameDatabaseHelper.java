/*
 * Opens "game.db" through SQLCipher and, when the "game" feature is enabled, builds seven data
 * tables plus a game_version marker table. onCreate creates the tables and onUpgrade drops every
 * table and calls onCreate again, so a schema change discards all stored game data. onOpen treats
 * a missing game_version table as a schema that was never built and rebuilds it through onUpgrade.
 * getWritableDatabase encrypts the file with the app-level password the first time it finds it
 * unencrypted, opens it with that password, and wraps the result in an SQLCipherDatabase. The
 * inner GameVersion class writes the data-version row and checks whether the marker table exists.
 */
package com.pelnenix.bearing.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.util.db.CipherHelper;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DbUtility;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper{
    public static final String TAG = GameDatabaseHelper.class.getSimpleName();

    /**
     * These names are also the path segments in GameContentProvider URIs, so renaming a table
     * changes its URIs as well.
     */
    public static final String PLAYER = "player";
    public static final String GAME_INFO = "game_info";
    public static final String ACHIEVEMENTS = "achievements";
    public static final String CATEGORIES = "categories";
    public static final String RULE_ACTIONS = "rule_actions";
    public static final String PLAYER_PROGRESS = "player_progress";
    public static final String PLAYER_ACTIONS = "player_actions";
    /**
     * Marker table: onOpen uses its existence to decide whether the schema needs rebuilding.
     */
    public static final String GAME_VERSION = "game_version";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops and recreates all
     * tables and loses their rows.
     */
    private static final int DATABASE_VERSION = 13;

    GameDatabaseHelper.GameVersion gameVersion;

    /**
     * Per-instance flag; once set, getWritableDatabase skips the on-disk encryption check for the
     * life of this helper.
     */
    private boolean isEncrypted = false;

    public GameDatabaseHelper(Context context){
        super(context, "game.db", null, DATABASE_VERSION);

        final CipherHelper cipherHelper = new CipherHelper();
        // The SQLCipher libraries are loaded through CipherHelper in the constructor, before any
        // database is opened.
        cipherHelper.loadLibs(context);

        gameVersion = new GameDatabaseHelper.GameVersion();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the feature off no tables are created, but the database version is still recorded,
        // so later enabling the feature relies on onOpen to build the schema.
        if (!ApplicationSettings.isFeatureEnabled("game")) {
            return;
        }

        // Plain CREATE TABLE fails if the table already exists, which is why onUpgrade drops each
        // table before calling this method.
        String CREATE_ACHIEVEMENT_TABLE = "CREATE TABLE " + ACHIEVEMENTS
                + " (event_oid varchar(255) NOT NULL,"
                + "uid varchar(255) NOT NULL,"
                + "category_uid  varchar(255) NOT NULL,"
                + "name varchar(255) NOT NULL,"
                + "completion_title varchar(255) NOT NULL,"
                + "completion_text text,"
                + "points INTEGER,"
                + "position INTEGER)"
        ;
        // The same split is used for every statement: a platform SQLiteDatabase goes through
        // SQLiteInstrumentation, while the SQLCipher database used by this helper runs execSQL
        // directly.
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_ACHIEVEMENT_TABLE);
        }else{
            db.execSQL(CREATE_ACHIEVEMENT_TABLE);
        }

        String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + CATEGORIES
                + " (event_oid varchar(255) NOT NULL,"
                + "uid varchar(255) NOT NULL,"
                + "name varchar(255) NOT NULL,"
                + "position INTEGER)"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CATEGORIES_TABLE);
        }else{
            db.execSQL(CREATE_CATEGORIES_TABLE);
        }

        String CREATE_GAME_INFO_TABLE = "CREATE TABLE " + GAME_INFO
                + " (event_oid varchar(255) NOT NULL,"
                + "enabled INTEGER,"
                + "ends_at datetime,"
                + "end_date datetime,"
                + "end_time datetime,"
                + "time_zone varchar(255))"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GAME_INFO_TABLE);
        }else{
            db.execSQL(CREATE_GAME_INFO_TABLE);
        }

        String CREATE_RULE_ACTION_TABLE = "CREATE TABLE " + RULE_ACTIONS
                + "(event_oid varchar(255) NOT NULL,"
                + "achievement_uid varchar(255) NOT NULL,"
                + "trigger_name varchar(255) NOT NULL,"
                + "times INTEGER)"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_RULE_ACTION_TABLE);
        }else{
            db.execSQL(CREATE_RULE_ACTION_TABLE);
        }

        // New player rows get a score of 0 when no value is supplied.
        String CREATE_USER_TABLE = "CREATE TABLE " + PLAYER
                + " (event_oid varchar(255) NOT NULL,"
                + "uuid varchar(255),"
                + "anonymous_access_token varchar(255),"
                + "rank integer,"
                + "score integer default 0,"
                + "player_visible boolean,"
                + "visible boolean,"
                + "game_opt_out boolean,"
                + "is_local boolean)"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_TABLE);
        }else{
            db.execSQL(CREATE_USER_TABLE);
        }

        String CREATE_PLAYER_PROGRESS_TABLE = "CREATE TABLE " + PLAYER_PROGRESS
                + " (event_oid varchar(255) NOT NULL,"
                + "player_uuid varchar(255) NOT NULL,"
                + "achievement_uid varchar(255) NOT NULL,"
                + "trigger_name varchar(255) NOT NULL,"
                + "total INTEGER,"
                + "completed INTEGER)"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLAYER_PROGRESS_TABLE);
        }else{
            db.execSQL(CREATE_PLAYER_PROGRESS_TABLE);
        }

        String CREATE_PLAYER_ACTIONS_TABLE = "CREATE TABLE " + PLAYER_ACTIONS
                + " (event_oid varchar(255) NOT NULL,"
                + "player_uuid varchar(255) NOT NULL,"
                + "uuid varchar(255) NOT NULL,"
                + "trigger_name varchar(255) NOT NULL,"
                + "triggered_at varchar(255) NOT NULL)"
        ;
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLAYER_ACTIONS_TABLE);
        }else{
            db.execSQL(CREATE_PLAYER_ACTIONS_TABLE);
        }

        // Created last and with IF NOT EXISTS, so its presence shows that every earlier CREATE in
        // this method has run.
        String CREATE_GAME_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS " + GAME_VERSION + " (game_db_version real)";
        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GAME_VERSION_TABLE);
        }else{
            db.execSQL(CREATE_GAME_VERSION_TABLE);
        }

        // Writes the 1.0 data-version row into the table just created.
        gameVersion.insertVersion(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the feature off nothing is dropped or created, so the old tables stay in place
        // while the stored version number still advances.
        if (!ApplicationSettings.isFeatureEnabled("game")) {
            return;
        }

        // Every table is dropped first so that the plain CREATE TABLE statements in onCreate do
        // not fail on existing tables.
        String DROP_ACHIEVEMENTS_TABLE = "DROP TABLE IF EXISTS " + ACHIEVEMENTS;
        String DROP_CATEGORIES_TABLE = "DROP TABLE IF EXISTS " + CATEGORIES;
        String DROP_GAME_INFO_TABLE = "DROP TABLE IF EXISTS " + GAME_INFO;
        String DROP_RULE_ACTIONS_TABLE = "DROP TABLE IF EXISTS " + RULE_ACTIONS;
        String DROP_USER_TABLE = "DROP TABLE IF EXISTS " + PLAYER;
        String DROP_USER_PROGRESS_TABLE = "DROP TABLE IF EXISTS user_progress"; // old user progress
        String DROP_PLAYER_PROGRESS_TABLE = "DROP TABLE IF EXISTS " + PLAYER_PROGRESS;
        String DROP_PLAYER_ACTIONS_TABLE = "DROP TABLE IF EXISTS " + PLAYER_ACTIONS;
        String DROP_GAME_VERSION_TABLE = "DROP TABLE IF EXISTS " + GAME_VERSION;

        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_ACHIEVEMENTS_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_CATEGORIES_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_GAME_INFO_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_RULE_ACTIONS_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_USER_TABLE);
        }else {
            db.execSQL(DROP_ACHIEVEMENTS_TABLE);
            db.execSQL(DROP_CATEGORIES_TABLE);
            db.execSQL(DROP_GAME_INFO_TABLE);
            db.execSQL(DROP_RULE_ACTIONS_TABLE);
            db.execSQL(DROP_USER_TABLE);
        }

        // The user_progress table is dropped only when upgrading from version 1; upgrades from
        // later versions leave any such table alone.
        if(oldVersion == 1){
            if((Object) db instanceof android.database.sqlite.SQLiteDatabase){
                SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_USER_PROGRESS_TABLE);
            }else{
                db.execSQL(DROP_USER_PROGRESS_TABLE);
            }
        }

        if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_PLAYER_PROGRESS_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_PLAYER_ACTIONS_TABLE);
            SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, DROP_GAME_VERSION_TABLE);
        }else{
            db.execSQL(DROP_PLAYER_PROGRESS_TABLE);
            db.execSQL(DROP_PLAYER_ACTIONS_TABLE);
            db.execSQL(DROP_GAME_VERSION_TABLE);
        }

        // Rebuilds the full schema and the version row; the dropped data is not restored.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Example: a database created while the feature was off has no game_version table; once
        // the feature is on, opening it runs onUpgrade(13, 13), which drops and recreates every
        // table. With equal versions, the oldVersion == 1 branch is skipped.
        if (ApplicationSettings.isFeatureEnabled("game") && !gameVersion.hasTable(db)) {
            onUpgrade(db, DATABASE_VERSION, DATABASE_VERSION);
        }
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        // The file check runs only until this instance has once opened the encrypted database; an
        // already encrypted file skips the encryption step.
        if (!isEncrypted && !DbUtility.isDatabaseEncrypted("game.db")) {
            try {
                DbUtility.encryptDatabase("game.db");
            } catch (DatabaseException e) {
                // On failure this call returns the database opened with an empty-string password
                // instead of the app-level one, and isEncrypted stays false, so the next call
                // tries encryption again.
                CCLogger.error(TAG, "getWritableDatabase: ", "encrypt database failed.", e);
                // continue with the unencrypted writable database
                SQLiteDatabase standardDatabase = super.getWritableDatabase("");
                return new SQLCipherDatabase(standardDatabase);
            }
        }
        // Reached only when the file was already encrypted or encryption just succeeded.
        isEncrypted = true;

        // Opened with the app-level password from DbUtility; each call returns a new
        // SQLCipherDatabase wrapper.
        SQLiteDatabase encryptedDatabase = super.getWritableDatabase(DbUtility.getAppLevelDatabasePassword());
        return new SQLCipherDatabase(encryptedDatabase);
    }

    /**
     * Non-static inner class, so it needs the enclosing helper; the constructor creates the one
     * instance in gameVersion.
     */
    class GameVersion {
        /**
         * Stored in the real-typed game_db_version column of the marker table.
         */
        final static float GAME_DATA_VERSION_V1 = 1.0f;

        /**
         * Does nothing if the marker table is missing, and an SQLiteException is swallowed, so
         * onCreate still finishes but without a version row. Each successful call adds one more
         * row.
         */
        void insertVersion(SQLiteDatabase db) {
            try{
                if (!hasTable(db)) {
                    return;
                }
                ContentValues values = getVersion();
                if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    db.insert(GAME_VERSION, null, values);
                }else{
                    SQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) db, GAME_VERSION, null, values );
                }
            }catch (SQLiteException e){
                return;
            }
        }

        ContentValues getVersion() {
            ContentValues values = new ContentValues(1);
            float currentDatabaseVersion = GAME_DATA_VERSION_V1;
            values.put("game_db_version", currentDatabaseVersion);
            return values;
        }

        /**
         * Looks up the table by name in sqlite_master. A query error counts as "missing", and the
         * cursor is closed in every case.
         */
        private boolean hasTable(SQLiteDatabase db) {
            boolean doesTableExist = false;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name = ?", new String[] {GAME_VERSION} );
                if(cursor != null && cursor.getCount() > 0){
                    doesTableExist = true;
                }
            }catch (SQLiteException e){
                doesTableExist = false;
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }

            return doesTableExist;
        }
    }

}
