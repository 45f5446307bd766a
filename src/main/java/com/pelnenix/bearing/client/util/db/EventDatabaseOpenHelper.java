/*
 * Opens and upgrades one event's database, deriving its name and path from the event oid passed to
 * the constructor. The database password is stored in preferences only as cipher text, encrypted
 * under a key-store key whose alias contains the event oid, so setting and getting it must use the
 * same oid. An upgrade runs the superclass step first and then adds any missing columns. Each
 * column is probed with a query, and the table is altered only when that probe fails.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.KeyStoreHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Deprecated
public class EventDatabaseOpenHelper extends DatabaseHelper {

    private String eventOid;

    public EventDatabaseOpenHelper(final Context context, final String eventOid) {
        super(context, StorageManager.getEventDBName(eventOid), null, 1);
        // The oid must be assigned before init runs, because the init override skips the
        // superclass setup while the oid is null.
        this.eventOid = eventOid;
        init(context);
    }

    @Override
    protected void init(Context context) {
        // Nothing to initialize without an event oid.
        if (eventOid == null) {
            return;
        }

        super.init(context);
    }

    @Override
    public DBContextType getDBContextType() {
        return DBContextType.EVENT;
    }

    @Override
    public String getDBName() {
        // The name and path are recomputed from the oid on each call rather than cached.
        return StorageManager.getEventDBName(eventOid);
    }

    @Override
    protected String getFullDBPath() {
        return getEventDBFullPathForOid(eventOid);
    }

    @Override
    protected String getEventOid() {
        return eventOid;
    }

    @Override
    protected boolean setDatabasePassword(String password) {

        // Nothing is stored and false is returned when the password is empty, the key cannot be
        // created, or encryption yields empty text; otherwise the encrypted text is saved under
        // this event's oid.
        if(!TextUtils.isEmpty(password)){
            String alias=String.format("db-encrypted-password-%s",eventOid);
            KeyStoreHelper keyStoreHelper=new KeyStoreHelper();
            if(keyStoreHelper.createKey(alias) && !TextUtils.isEmpty(keyStoreHelper.encryptData(alias,password))){
                PreferencesHelper.setDbEncryptedPassword(eventOid,keyStoreHelper.encryptData(alias,password));
                return true;
            }
        }

        return false;

    }

    @Override
    protected String getDatabasePassword() {

        // Returns null when no cipher text is stored for this oid or its key-store key no longer
        // exists; otherwise returns the decrypted password.
        String encryptedPwd=PreferencesHelper.getDbEncryptedPassword(eventOid);
        if(!TextUtils.isEmpty(encryptedPwd)){
            String alias=String.format("db-encrypted-password-%s",eventOid);
            KeyStoreHelper keyStoreHelper=new KeyStoreHelper();
            if(keyStoreHelper.isKeyExisting(alias)){
                return keyStoreHelper.decryptData(alias,encryptedPwd);
            }
        }
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabaseHolder db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // The cases have no break, so they fall through. An old version of 0 or 1 runs all three
        // column checks, 2 runs the sort_index and organizations checks, 3 runs only the
        // organizations check, and any other value changes nothing here. Because each step is
        // guarded by its own probe, rerunning it on an already upgraded table adds nothing.
        switch (oldVersion) {
            case 1:
            case 0:
                // Check to see if visible_on_attendee_list column already exists in Attendee table
                try {
                    // A holder that is a platform SQLiteDatabase goes through the instrumentation
                    // wrappers, and any other holder is called directly; the same branching
                    // repeats for every statement below.
                    if ((Object) db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) db, "SELECT visible_on_attendee_list FROM Attendees", null);
                    } else {
                        db.rawQuery("SELECT visible_on_attendee_list FROM Attendees", null);
                    }
                } catch (SQLiteException exception) {
                    // If it doesn't exist, new column added to Attendee table (visible_on_attendee_list boolean)
                    if ((Object) db instanceof SQLiteDatabase) {
                        // Only the probe's SQLiteException is taken to mean the column is absent;
                        // any other exception is not caught here and ends the upgrade.
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "ALTER TABLE Attendees ADD COLUMN 'visible_on_attendee_list' boolean DEFAULT ('t')");
                    } else {
                        db.execSQL("ALTER TABLE Attendees ADD COLUMN 'visible_on_attendee_list' boolean DEFAULT ('t')");
                    }

                    // Delete all Attendees from Attendees table
                    String sql = String.format("DELETE FROM %s", "attendees");
                    if ((Object) db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
                    } else {
                        db.execSQL(sql);
                    }

                    // Force next Attendee download by deleting attendeesLastSyncDate
                    sql = String.format("DELETE FROM %s where %s = '%s'", "event_settings", "attribute_name", "attendeesLastSyncDate");
                    if ((Object) db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
                    } else {
                        db.execSQL(sql);
                    }
                }
            case 2:
                // Check to see if sort_index column already exists in Attendee table
                try {
                    if ((Object) db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) db, "SELECT sort_index FROM Attendees", null);
                    } else {
                        db.rawQuery("SELECT sort_index FROM Attendees", null);
                    }
                } catch (SQLiteException exception) {
                    // If it doesn't exist, new column added to Attendee table
                    if ((Object) db instanceof SQLiteDatabase) {
                        // Unlike the visibility step, this keeps existing attendee rows and forces
                        // no new download; those rows hold null in the new column because no
                        // default is given.
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "ALTER TABLE Attendees ADD COLUMN 'sort_index' varchar(255)");
                    } else {
                        db.execSQL("ALTER TABLE Attendees ADD COLUMN 'sort_index' varchar(255)");
                    }
                }
            case 3:
                try {
                    if ((Object) db instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) db, "SELECT lead_retrieval_survey_oid FROM organizations", null);
                    } else {
                        db.rawQuery("SELECT lead_retrieval_survey_oid FROM organizations", null);
                    }
                } catch (SQLiteException ex) {
                    // If it doesn't exist, new column added to organizations table
                    if ((Object) db instanceof SQLiteDatabase) {
                        // Existing organizations likewise get null for the new column.
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, "ALTER TABLE organizations ADD COLUMN 'lead_retrieval_survey_oid' varchar(255)");
                    } else {
                        db.execSQL("ALTER TABLE organizations ADD COLUMN 'lead_retrieval_survey_oid' varchar(255)");
                    }
                }
        }
    }
}
