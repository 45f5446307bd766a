/*
 * Bookmark stores a user's bookmark of another record as a base table name plus that record's oid,
 * in the bookmarks table. Static helpers look up, create, toggle and delete bookmarks, normalizing
 * the table name to its base name and then calling BookmarkHelper to post, delete or report the
 * change. getSyncable and onSyncSuccess move the record to and from its JSON sync form, taking the
 * server's oid on success. Successful saves and deletes raise shared per-identifier change flags,
 * which each identifier reads and clears through hasChanged.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateDeserializer;
import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "bookmarks")
public class Bookmark extends SyncObject implements AggregateMappable, IUpSyncable {
    
    private static final String TAG = Bookmark.class.getSimpleName();
    
    /**
     * Pairs of JSON key and column name, returned by getMappingFrom for every root key: entity_oid
     * maps to entity_record_oid and entity_type to entity_table_name.
     */
    private static String[][] jsonToColumnMap = {
            {"entity_oid",       "entity_record_oid"},
            {"entity_type",      "entity_table_name"}};

    public Bookmark() {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds the two entity columns after the inherited properties; propertyNames and
        // propertyType rebuild this map on every call.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("entity_table_name", String.class);
        propertyNamesAndTypes.put("entity_record_oid", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }


    /**
     * Neither normalizes the table name nor saves, so callers pass a base table name and call save
     * themselves.
     */
    public static Bookmark createBookmarkWithTableNameAndEntityOid(String tableName, String entityOid) {

        Bookmark bookmark = new Bookmark();

        bookmark.setEntityTableName(tableName);
        bookmark.setEntityRecordOid(entityOid);
        
        return bookmark;
    }

    /**
     * @param tableName long name of table used to track a bookmarkable entity
     * @param entityOid oid of a bookmarkable entity
     * @return Returns a bookmark entity by table name and entity oid which will be null if the bookmark does not exist
     */
    public static Bookmark findBookmarkWithTableNameAndEntityOid(String tableName, String entityOid) {

        // Null or empty input returns null without running a query.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(entityOid)) {
            return null;
        }

        // Rows hold the base table name, so a long name and its base name find the same bookmark.
        tableName = EntityMetadata.baseTableNameFor(tableName);
        
        return SyncObject.findFirstByCriteria(
                Bookmark.class,
                String.format("%s = ? and %s = ?",
                        "entity_table_name",
                        "entity_record_oid"),
                tableName,
                entityOid);
    }
    
    /**
     * @param tableName long name of table used to track a bookmarkable entity
     * @param entityOid oid of a bookmarkable entity
     * @return Returns true if the entity is bookmarked and false if not
     */
    public static boolean isBookmark(String tableName, String entityOid) {
    	// Empty strings pass these null checks but still give false, because the lookup returns
    	// null for them.
    	return (tableName != null && entityOid != null && findBookmarkWithTableNameAndEntityOid(tableName, entityOid) != null);
    }

    /**
     * Toggles the bookmark state of the given bookmarkable.
     * 
     * @param tableName long name of table used to track a bookmarkable entity
     * @param entityOid oid of a bookmarkable entity
     * @return boolean return the new bookmark state of the given bookmarkable
     */
    public static boolean toggleBookmark(final String tableName, final String entityOid) {
        boolean isNowBookmarked = false;
        if (tableName != null && entityOid != null) {
            final String baseTableName = EntityMetadata.baseTableNameFor(tableName); 
            Bookmark bookmark = findBookmarkWithTableNameAndEntityOid(baseTableName, entityOid);
            if (bookmark != null) {
                bookmark.delete();
            } else {
                bookmark = createBookmarkWithTableNameAndEntityOid(baseTableName, entityOid);
                bookmark.save();
                isNowBookmarked = true;
            }
            // BookmarkHelper gets the deleted or newly saved bookmark together with the new state,
            // which stays false when an existing bookmark was removed.
            BookmarkHelper.toggleBookmark(bookmark, isNowBookmarked);
        }
        
        return isNowBookmarked;
    }
    
    public static boolean createBookmarkAndSync(final String tableName, final String entityOid) {
        boolean createdBookmarkAndSync = false;
    	// The metric below is logged with the table name as passed in, while the saved row holds
    	// its base name.
    	if (!isBookmark(tableName, entityOid)) {
    		Bookmark bookmark = createBookmarkWithTableNameAndEntityOid(EntityMetadata.baseTableNameFor(tableName), entityOid);
            bookmark.save();
            BookmarkHelper.sendPost(bookmark); 
            BookmarkHelper.logMetric(true, TrackedParameterContext.ACTION_CONTEXT_DETAIL, tableName, entityOid);
            createdBookmarkAndSync = true;
    	}
    	return createdBookmarkAndSync;
    }
    
    public static boolean deleteBookmarkAndSync(final String tableName, final String entityOid) {
        boolean deletedBookmarkAndSync = false;
    	// Null or empty arguments make the lookup return null, so the method returns false without
    	// sending anything.
    	Bookmark bookmark = findBookmarkWithTableNameAndEntityOid(tableName, entityOid);
    	if (bookmark != null) {
    		bookmark.delete();
    		BookmarkHelper.sendDelete(bookmark);
    		deletedBookmarkAndSync = true;
    	}
    	return deletedBookmarkAndSync;
    }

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

    /**
     * JSON syncable for bookmark which casts entity type from the entity table name
     * @return The JSONObject representation of this bookmark
     */
    @Override
    public JSONObject getSyncable() {
        JSONObject bookmarkJSON = AggregateDeserializer.toJSON(this, "bookmark");
        // The stored table name is turned into its model class name and written as entity_type
        // inside the nested bookmark object; if that put fails, the error is logged and the JSON
        // is returned without it.
        String entityType = EntityMetadata.modelClassNameForTableName(getEntityTableName());
        try {
            bookmarkJSON.getJSONObject("bookmark").put("entity_type", entityType);
        } catch (JSONException e) {
            CCLogger.error(TAG, "getSyncable: failed to insert entity type for object=" + bookmarkJSON);
        }
        return bookmarkJSON;
    }

    @Override
    public void onSyncSuccess(Object response) {
        // Responses that are not a JSONObject are ignored, leaving the local record unchanged.
        if (response instanceof JSONObject) {
            try {
                JSONObject bookmark = ((JSONObject) response).getJSONObject("bookmark");
                String oid = bookmark.getString("oid");
                if (oid != null) {
                    setOid(oid);
                }
                // A failed save is logged rather than rethrown, so the server oid may stay only in
                // memory.
                try {
                    save();
                } catch (Exception e) {
                    CCLogger.error(TAG, "onSyncSuccess", String.format(
                                    "Error [response=%s]. Error message = %s", response,
                                    e.getLocalizedMessage()), e);
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "onSyncSuccess", String.format(
                                "Error [response=%s]. Error message = %s", response,
                                e.getLocalizedMessage()), e);
            }
        }
    }

    @Override
    public String[][] getMappingFrom(String rootKey) {
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject jsonObject, String rootKey) {

    }

    @Override
    public long save() {
        // Removes another row for the same entity that carries a different oid, so the entity
        // keeps one bookmark after this save; when this bookmark has no oid yet or the oids match,
        // nothing is removed. That delete also raises the change flags.
        Bookmark bookmarkRecord = findBookmarkWithTableNameAndEntityOid(getEntityTableName(), getEntityRecordOid());
        if (bookmarkRecord != null && this.getOid() != null && !this.getOid().equals(bookmarkRecord.getOid())) {
            bookmarkRecord.delete();
        }

        long id = super.save();
        // A result of -1 from the parent save means the write failed, and then the flags are left
        // alone.
        if (id != -1) {
            setChanged();
        }

        return id;
    }

    @Override
    public long delete() {
        long affectedRows = super.delete();
        // Flags are raised only when at least one row was removed.
        if (affectedRows != 0) {
            setChanged();
        }

        return affectedRows;
    }

    // Per-identifier flags telling whether bookmarks changed since that identifier last checked
    private static java.util.Map<String,Boolean> hasChanged;

    /**
     * Created lazily on first use; the creation itself is not synchronized.
     */
    private static java.util.Map<String,Boolean> getHasChangedMapping() {
        if (hasChanged == null) {
            hasChanged = new HashMap<String, Boolean>();
        }

        return hasChanged;
    }

    /**
     * Only identifiers already in the map are flagged; an identifier enters the map on its first
     * hasChanged call.
     */
    private static void setChanged() {
        synchronized (getHasChangedMapping()) {
            for (String key : getHasChangedMapping().keySet()) {
                getHasChangedMapping().put(key, true);
            }
        }
    }

    /**
     * For example, the first hasChanged("list") finds no entry, stores false and returns true;
     * later calls return false until a successful save or delete sets the entry back to true.
     */
    public static boolean hasChanged(String identifier) {
        synchronized (getHasChangedMapping()) {
            Boolean hasChanged = getHasChangedMapping().get(identifier);
            getHasChangedMapping().put(identifier, false);

            // If there is no value, it hasn't been cleared by this method
            // Report changed as true to cause a refresh
            return hasChanged != null ? hasChanged.booleanValue() : true;
        }
    }
}
