/*
 * Stores event key/value settings as rows of the event_settings table, each flagged as a user
 * setting or not. Static helpers look a setting up by name, create or update it, delete it, and
 * purge user settings at logout. saveWithUpdatedAt deletes the first existing row with the same
 * name before saving, so a name maps to a single row. resetLastSyncDateForDownloadedEvents writes
 * into each downloaded event's own database to clear its lastDownSyncUTC value.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.DBContext.EventDb;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

@DatabaseTable(tableName = "event_settings")
public class EventSetting extends SyncObject implements IUserSettingable {

    public static final String TAG = EventSetting.class.getSimpleName();

    /**
     * Adds this table's three columns to the inherited property map; EntityMetadata caches the
     * result per class.
     */
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> propertyTypes = super.propertyNamesAndTypes();
        propertyTypes.put("attribute_name", String.class);
        propertyTypes.put("attribute_value", String.class);
        propertyTypes.put("is_user_setting", Boolean.class);


        return propertyTypes;
    }

    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }




    /**
     * Builds the full map on each call and returns null for unknown names.
     */
    public Class<?> propertyType( String propertyName ) {
        LinkedHashMap propertyTypes = propertyNamesAndTypes();
        return (Class) propertyTypes.get( propertyName );
    }

    @Override
    public long saveWithUpdatedAt( Date updatedAt ) {

        // Deleting the first row with this name before saving stops a new object saved under an
        // existing name from adding a duplicate row.
        EventSetting existingSetting = findFirstByCriteria( EventSetting.class, "attribute_name = ?", this.getAttributeName() );
        if( existingSetting != null ){
            existingSetting.delete();
        }

        return super.saveWithUpdatedAt( updatedAt );
    }

    public static EventSetting settingForName( String settingName ) {
        // String.valueOf turns a null name into the text "null", so the query always gets a
        // non-null argument.
        EventSetting setting = findFirstByCriteria( EventSetting.class, "attribute_name = ?", String.valueOf( settingName ) );
        return setting;
    }

    public static String settingValueForName( String settingName ){
        EventSetting setting = settingForName( settingName );
        String value = null;

        if( setting != null ){
            value = setting.getAttributeValue();
        }

        return value;
    }

    /**
     * Runs the save on the shared thread pool executor and discards the result; failures are only
     * logged by the synchronous method.
     */
    public static void saveSettingValueForNameAsync(final String attributeValue, final String attributeName, final boolean isUserSetting){

        new AsyncTask<Void,Void,Void>() {

            @Override
            protected Void doInBackground( Void... params ) {
                saveSettingValueForName( attributeValue, attributeName, isUserSetting );
                return null;
            }

        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

    }

    /**
     * Updates the first row with this name in place, or builds and saves a new one. A null value
     * or name returns null with no database work. On a save failure the error is logged and the
     * unsaved object is still returned.
     */
    public static EventSetting saveSettingValueForName( String attributeValue, String attributeName, boolean isUserSetting ) {
        EventSetting setting = null;

        if( (attributeValue == null) || ( attributeName == null) ) {
            return null;
        }

        setting = settingForName( attributeName );

        try{

            if( setting != null ){

                setting.setAttributeValue( attributeValue );
                setting.setIsUserSetting( isUserSetting );
                setting.save();

            } else {

                setting = new EventSetting();
                setting.setAttributeName( attributeName );
                setting.setIsUserSetting( isUserSetting );
                setting.setAttributeValue( attributeValue );

                setting.save();
            }

        } catch( Exception e ){
            CCLogger.error( TAG, "saveSettingValueForName", String.format( "Error saving setting to database. name = %s, value = %s, isUserSetting = %s. Error message = %s",
                    attributeName, attributeValue, isUserSetting, e.getLocalizedMessage() ), e ) ;
        }

        return setting;
    }

    public static EventSetting saveSettingValueForName( String attributeValue, String attributeName ) {
        return saveSettingValueForName( attributeValue, attributeName, false );
    }

    /**
     * The int is stored as its decimal text, e.g. 30 is saved as "30".
     */
    public static EventSetting saveSettingValueForName( int attributeValue, String attributeName, boolean isUserSetting ) {
        return saveSettingValueForName( String.valueOf( attributeValue ), attributeName, isUserSetting );
    }

    public static EventSetting saveSettingValueForName( JSONArray attributeValue, String attributeName ) {
        // Serializes the array to its JSON text through the instrumented toString before storing
        // it as a string; such values are saved as non-user settings.
        String arrayString = (attributeValue instanceof JSONArray) ?
                JSONArrayInstrumentation.toString(attributeValue) :
                attributeValue.toString();

        return saveSettingValueForName( arrayString, attributeName, false );
    }

    /**
     * A null name or a missing setting does nothing; failures are logged, not thrown.
     */
    public static void deleteSettingForName( String attributeName ) {

        if( attributeName == null ){
            return;
        }

        try{

            EventSetting setting = settingForName( attributeName );

            if( setting != null ){
                setting.delete();
            }

        } catch (Exception e) {
            CCLogger.error( TAG, "deleteSettingForName", String.format( "Error deleting event setting = %s. Error message = %s",
                                                                        attributeName, e.getLocalizedMessage() ), e ) ;
        }

    }

    public String getAttributeName() {
        return getAsString( "attribute_name" );
    }

    public void setAttributeName( String attribute_name ) {
        this.put( "attribute_name", attribute_name );
    }

    public String getAttributeValue() {
        return getAsString( "attribute_value" );
    }

    public void setAttributeValue( String attribute_value ) {
        this.put( "attribute_value", attribute_value );
    }

    public boolean getIsUserSetting() {
        return getAsBoolean( "is_user_setting" );
    }

    public void setIsUserSetting( Boolean is_user_setting ) {
        this.put( "is_user_setting", is_user_setting );
    }

    public static void cleanupOnLogout() {

        // Builds "is_user_setting=?"; bound to "1", it matches rows whose flag was stored as true,
        // so settings saved with isUserSetting false survive logout.
        final String where = String.format( "%s=?", "is_user_setting" );
        // Deletes directly through the query helper in the event database context rather than
        // loading and deleting each object.
        StorageManager.getInstance().getDatabaseQueryHelper().delete( DBContext.DBContextType.EVENT, "event_settings", where, new String[]{ "1" } );
    }

    public String toString() {
        return " setting name : " + getAttributeName() +
                ", value : " + getAttributeValue() +
                ", is user setting : " + getIsUserSetting() +
                ", oid : " + getOid();
    }

    /**
     * Each downloaded event has its own database; only the lastDownSyncUTC row in each is touched,
     * and its value is set to null so the stored last down-sync date is cleared.
     */
    public static void resetLastSyncDateForDownloadedEvents(Context appContext) {
        List<String> oids = Event.getDownloadedEventOids(appContext);

        // Clear the last down-sync date in every downloaded event's database
        ContentValues values = new ContentValues();
        // The cast selects the String overload of ContentValues.put, so a SQL NULL is written.
        values.put( "attribute_value", (String) null );

        for( String oid : oids ) {
            // A new EventDb for each oid directs the update at that event's database.
            EventDb eventDB = new EventDb( oid );
            StorageManager.getInstance().getDatabaseQueryHelper().update( eventDB,
                                                                           "event_settings",
                                                                           values,
                                                                           "attribute_name = ?",
                                                                           new String[]{ "lastDownSyncUTC" }
            );
        }
    }
}
