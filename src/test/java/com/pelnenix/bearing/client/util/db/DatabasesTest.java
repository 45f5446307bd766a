/*
 * Each test builds its own event databases or its own app database file. buildEventDatabase
 * records every oid it writes in openedEvents, and the @After method closes those databases and
 * the app database and clears the current event oid, so nothing carries over into the next test.
 * The two password tests use PasswordStoreHelper, whose stored password is the static
 * storedPassword field. Each of those tests sets the field before it builds the helper and then
 * reads what the helper saved.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's databases through its first-commit data layer: an event database as the stand-in server builds it
 * (stubs/server/data/schema.sql), migrated and queried through the content provider; the first-run copy of
 * the bundled app database; and the password fallback of DatabaseHelper.getWritableDatabase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationDelegate.class)
public class DatabasesTest {

    /**
     * Oids of the event databases the current test built, so closeDatabases can close them even
     * when an assertion fails partway through.
     */
    private final List<String> openedEvents = new ArrayList<>();

    @After
    public void closeDatabases() {
        for (String oid : openedEvents) {
            StorageManager.getInstance().closeEventDatabase(oid);
        }
        StorageManager.getInstance().closeAppDatabase();
        // Clears the current event set by a test, so a later test does not start with it.
        StorageManager.setEventDatabaseOid(null);
    }

    /**
     * Writes the event's database file from the plain-SQL schema plus the given rows, as the server ships it.
     * The host SQLite under Robolectric has no fts5 module, so the search index (a virtual table) is left out.
     */
    private String buildEventDatabase(String oid, String... rows) throws Exception {
        openedEvents.add(oid);
        File file = new File(DatabaseHelper.getEventDBFullPathForOid(oid));
        // mkdirs returns false if the folder already exists, so building the same oid twice in one
        // data directory fails here.
        assertTrue(file.getParentFile().mkdirs());
        String schema = new String(Files.readAllBytes(Paths.get("stubs/server/data/schema.sql")), StandardCharsets.UTF_8);
        // The file is written with the framework's plain SQLite, not SQLCipher, and with no
        // password.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // In multiline mode the regex removes only lines that begin with --, so a comment placed
        // after code on the same line stays in the statement. Splitting at a semicolon followed by
        // whitespace up to a newline turns "CREATE TABLE a (x);\nCREATE TABLE b (y);" into two
        // statements. The isEmpty check skips pieces that only whitespace or removed comments left
        // behind.
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
            if (!statement.trim().isEmpty() && !statement.contains("CREATE VIRTUAL TABLE")) {
                db.execSQL(statement);
            }
        }
        for (String row : rows) {
            db.execSQL(row);
        }
        // Closed before the app opens the same file.
        db.close();
        return file.getPath();
    }

    @Test
    public void eventDatabaseFromTheSchemaIsMigratedAndServesTheSessionsWithTheirTracks() throws Exception {
        // s2 at 17:00 is inserted before s1 at 09:00, so only the query's sort order can put
        // Keynote first.
        buildEventDatabase("event-a",
                "INSERT INTO tracks (oid, name, color) VALUES ('t1', 'Main stage', '#aa0000')",
                "INSERT INTO activities (oid, name, track_oid, start_datetime, end_datetime) "
                        + "VALUES ('s2', 'Closing', 't1', '2020-05-01 17:00:00', '2020-05-01 18:00:00')",
                "INSERT INTO activities (oid, name, track_oid, start_datetime, end_datetime) "
                        + "VALUES ('s1', 'Keynote', 't1', '2020-05-01 09:00:00', '2020-05-01 10:00:00')");
        StorageManager.setEventDatabaseOid("event-a");

        // The first run must migrate the schema-built file before the provider queries it.
        assertEquals(MigrationStatus.SUCCESS, EventDatabaseMigrationUtility.migrateSyncableRepositoriesForEvent("event-a"));

        EventContentProvider provider = Robolectric.setupContentProvider(EventContentProvider.class);
        // Sorting on start_datetime puts s1 first. Columns 1 and 2 are name and track_name, and
        // track_name must be the name of track t1 that both sessions point to.
        Cursor sessions = provider.query(EventContentProvider.buildEntityUri("event-a", "activity-tracks").build(),
                new String[]{"oid", "name", "track_name"}, null, null, "start_datetime");
        assertNotNull(sessions);
        assertEquals(2, sessions.getCount());
        assertTrue(sessions.moveToFirst());
        assertEquals("Keynote", sessions.getString(1));
        assertEquals("Main stage", sessions.getString(2));
        sessions.close();

        // a second run finds the recorded versions and has nothing left to do
        assertEquals(MigrationStatus.SUCCESS, EventDatabaseMigrationUtility.migrateSyncableRepositoriesForEvent("event-a"));
    }

    @Test
    public void appDatabaseIsCopiedFromTheBundledAssetOnFirstRun() {
        // The app database file must not exist before the helper is first fetched.
        File appDb = new File(DatabaseHelper.getAbsoluteDatabaseStoragePath(), "tumbleweed.sqlite3");
        assertFalse(appDb.exists());

        // Fetching the helper, before any database is opened, is enough to put the copied file in
        // place, as the next assertion checks.
        DatabaseHelper helper = StorageManager.getInstance().getAppDatabaseOpenHelper();

        assertTrue(appDb.length() > 0);
        Cursor tables = helper.getWritableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('app_settings', 'events', 'users')", null);
        // All three named tables must be in the copied file.
        assertEquals(3, tables.getCount());
        tables.close();
    }

    /**
     * Static so that a test can set it before it builds the helper and read what the helper saved.
     * Each password test sets it first because the value outlives a test.
     */
    private static String storedPassword;

    /** An event database helper whose password store is a field instead of the KeyStore-wrapped preference. */
    static class PasswordStoreHelper extends EventDatabaseOpenHelper {
        PasswordStoreHelper(String eventOid) {
            super(ApplicationDelegate.getContext(), eventOid);
        }

        @Override
        protected String getDatabasePassword() {
            // Stands in for the stored password read: null means no stored password, as in the
            // legacy test.
            return storedPassword;
        }

        @Override
        protected boolean setDatabasePassword(String password) {
            storedPassword = password;
            // Reports every save as successful.
            return true;
        }
    }

    @Test
    public void databaseKeyedWithTheLegacyPasswordOpensAndIsRekeyedToANewRandomPassword() throws Exception {
        String path = buildEventDatabase("event-b");
        // Touches the file through SQLCipher with the legacy password. With storedPassword null,
        // the helper has no stored password to try first.
        SQLiteDatabase.openOrCreateDatabase(path, DatabaseHelper.getLegacyDatabasePassword(), null).close();
        storedPassword = null;

        PasswordStoreHelper helper = new PasswordStoreHelper("event-b");
        SQLiteDatabaseHolder db = helper.getWritableDatabase();

        assertNotNull(db);
        assertNotNull(storedPassword);
        // The helper must have saved a new password, not the legacy one.
        assertNotEquals(DatabaseHelper.getLegacyDatabasePassword(), storedPassword);
        helper.close();
        // The file now opens with the saved password, and the try below expects SQLiteException
        // from the legacy one.
        SQLiteDatabase.openDatabase(path, storedPassword, null, SQLiteDatabase.OPEN_READWRITE, null).close();
        try {
            SQLiteDatabase.openDatabase(path, DatabaseHelper.getLegacyDatabasePassword(), null, SQLiteDatabase.OPEN_READWRITE, null);
            fail("the legacy password still opens the rekeyed database");
        }
        catch (SQLiteException expected) {
            // rekeyed
        }
        // A second open through the same helper works with the saved password.
        assertNotNull(helper.getWritableDatabase());
        helper.close();
    }

    @Test
    public void databaseThatNoKnownPasswordOpensIsNotOpened() throws Exception {
        String path = buildEventDatabase("event-c");
        // Neither the legacy password nor the stored one matches this key.
        SQLiteDatabase.openOrCreateDatabase(path, "some other key", null).close();
        storedPassword = "the wrong key";

        PasswordStoreHelper helper = new PasswordStoreHelper("event-c");

        // The helper gives null rather than an open database and leaves the file in place.
        assertNull(helper.getWritableDatabase());
        assertTrue(new File(path).exists());
    }
}
