/*
 * Keeps one rating for an entity record, identified by table name and record oid. Incoming JSON
 * maps "activity_oid" and "value" onto columns, and its table name is set to "activities". For
 * upload, getSyncable builds the JSON without timestamps, updater or table name, and onSyncSuccess
 * adopts the server's oid and saves. save first deletes any other stored row for the same table
 * and record.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SyncObject holding a rating given to an entity record, identified by table name and record oid.
 */

@DatabaseTable(tableName = "ratings")
public class Rating extends SyncObject implements AggregateMappable, IUpSyncable {
    private static final String TAG = Rating.class.getSimpleName();

    /**
     * Each pair maps a JSON key to a column name; getMappingFrom returns this same table for every
     * key.
     */
    private static String[][] jsonToColumnMap = new String[][]{
            // JSON -> Column
            {"activity_oid", "entity_record_oid"},
            {"value", "rating"},
    };

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> superProps = super.propertyNamesAndTypes();
        superProps.put("entity_table_name", String.class);
        superProps.put("entity_record_oid", String.class);
        superProps.put("rating", Integer.class);
        return superProps;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propName) {
        return this.propertyNamesAndTypes().get(propName);
    }

    public void postToHub(HttpClientResultCallback handler) {
        // Sends this rating to the V3 rating endpoint; the outcome goes to the given handler.
        String url = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_RATING_URL).toString();
        new CompassHubHandler().doCreate(url, this, handler);
    }

    // --- Public Factory Methods
    public static Rating createRatingWithTableNameAndEntityOid(String entityTableName,
                                                               String entityRecordOid) {
        Rating rating = new Rating();
        rating.setEntityTableName(entityTableName);
        rating.setEntityRecordOid(entityRecordOid);
        // The factory result is unsaved; the "C" updater value is removed again by prune before
        // upload.
        rating.setUpdatedBy("C");
        return rating;
    }

    public static Rating findRatingWithTableNameAndEntityOid(String entityTableName,
                                                             String entityRecordOid) {
        // Only the first matching row is returned; save relies on this to find the row it
        // replaces.
        return findFirstByCriteria(Rating.class, "entity_table_name = ? and entity_record_oid = ?",
                entityTableName, entityRecordOid);
    }

    // --- Public Getters and Setters
    public String getEntityTableName() {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String entityTableName) {
        put("entity_table_name", entityTableName);
    }

    public String getEntityRecordOid() {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String entityRecordOid) {
        put("entity_record_oid", entityRecordOid);
    }

    public int getRating() {
        return getAsIntPrimitive("rating");
    }

    public void setRating(Integer rating) {
        put("rating", rating);
    }

    // --- AggregateMappable Methods
    @Override
    public String[][] getMappingFrom(String key) {
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject json, String key) {
        // Every incoming rating is recorded against the activities table, matching the
        // activity_oid mapping.
        setEntityTableName("activities");
    }

    // --- IUpSyncable Methods
    @Override
    public JSONObject getSyncable() {
        // The fields sit under a "rating" key; prune edits that nested object in place, so the
        // returned result loses those fields.
        JSONObject result = AggregateDeserializer.toJSON(this, "rating");
        prune(result.optJSONObject("rating"));
        return result;
    }

    /**
     * Removes the timestamp, updater and table name fields from the syncable JSON.
     */
    private void prune(JSONObject json) {
        if (json == null) {
            return;
        }
        json.remove("updated_at");
        json.remove("updated_by");
        json.remove("created_at");
        json.remove("entity_table_name");
    }

    @Override
    public void onSyncSuccess(Object response) {
        // Other response types are ignored. A response without rating.oid throws JSONException,
        // which is logged and nothing is saved.
        if (response instanceof JSONObject) {
            try {
                JSONObject responseJSON = (JSONObject) response;
                JSONObject ratingJSON = responseJSON.getJSONObject("rating");
                String newOid = ratingJSON.getString("oid");

                if (newOid != null) {
                    // The server oid is set before save so that save's duplicate check compares
                    // against it.
                    this.setOid(newOid);
                }

                try {
                    this.save();
                } catch (Exception e) {
                    CCLogger.error(TAG, "onSyncSuccess",
                            String.format("Error [response=%s]. Error message = %s", response,
                                    e.getLocalizedMessage()), e
                    );
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "onSyncSuccess",
                        String.format("Error [response=%s]. Error message = %s", response,
                                e.getLocalizedMessage()), e
                );
            }
        }
    }

    @Override
    public long save() {
        // Ratings for the same (table, record) replace each other.
        Rating duplicateIfExists = Rating.findRatingWithTableNameAndEntityOid(getEntityTableName(), getEntityRecordOid());
        // Example: a stored row with oid "a" and this rating holding server oid "b" for the same
        // record, so "a" is deleted and "b" is saved. A null oid or the same oid skips the delete.
        if (duplicateIfExists != null && getOid() != null && !getOid().equals(duplicateIfExists.getOid())) {
            duplicateIfExists.delete();
        }
        return super.save();
    }
}
