/*
 * Wraps one activity feed entry in a ContentValues map whose keys double as the feed_items column
 * names, so the same map is filled from server JSON, read back from a database row, parcelled
 * between components, and written by save. The actor, object and target parts are stored as raw
 * JSON text and parsed again into new Actor, FeedItemObject and Target holders on every getter
 * call. Edits to a parsed holder therefore persist only after being serialized back through
 * setObject, as the likes, flag and comments setters do. Dates are stored as UTC strings. The
 * finders and save need a selected event, run against the event database context, and match rows
 * by oid.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity feed item backed by ContentValues. The actor, object and target parts are kept as JSON strings.
 */
public class FeedItem implements IUpSyncable, FlagIncludesYou, Parcelable {
    
    public static final String TAG = FeedItem.class.getSimpleName();

    /**
     * Parcelable requires this public static CREATOR; it rebuilds an item through the Parcel
     * constructor, which reads the single ContentValues written by writeToParcel.
     */
    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * Holds every field of the item; the keys this class uses are "oid", "pk", "verb",
     * "published", "actor", "object", "target", "removed", "created_at" and "updated_at".
     */
    private ContentValues mContentValues;
    
    public FeedItem() {
        mContentValues = new ContentValues();
    }

    /**
     * Starts from an empty map and leaves all parsing to initFromJSON, so malformed input still
     * yields a usable but mostly empty item.
     */
    public FeedItem(JSONObject jsonItem) {
        this();
        initFromJSON(jsonItem);
    }

    /**
     * Only "id" is read with getString, so input without it throws at the first step, is logged,
     * and leaves the item empty. A missing "verb" gives "" and so UNDEFINED, and missing actor,
     * object or target keys leave those entries absent, which their getters report as null.
     */
    private void initFromJSON(JSONObject jsonItem) {
        try {
            setOid(jsonItem.getString("id"));
            setVerb(Verb.fromName(jsonItem.optString("verb")));
            // The published string is parsed to a Date and then stored again as a UTC string by
            // putUTC, so the stored format does not follow the server's format.
            setPublished(DateUtility.stringToDate(jsonItem.optString("published")));

            if (jsonItem.has("actor")) {
                JSONObject actor = jsonItem.getJSONObject("actor");
                // Nested parts are kept as JSON text rather than as JSONObject, so the map can be
                // stored in a database row and written to a parcel.
                setActor(actor.toString());
            }

            if (jsonItem.has("object")) {
                JSONObject object = jsonItem.getJSONObject("object");
                setObject(object.toString());
            }

            if (jsonItem.has("target")) {
                JSONObject target = jsonItem.getJSONObject("target");
                setTarget(target.toString());
            }
        } catch (JSONException e) {
            CCLogger.warn(TAG, "initFromJSON", "Unable to parse item " + jsonItem);
        }
    }

    /**
     * Wraps the given map itself rather than a copy, so later setter calls also change the
     * caller's ContentValues.
     */
    public FeedItem(ContentValues cv) {
        mContentValues = cv;
    }

    /**
     * Must read exactly what writeToParcel wrote: one ContentValues parcelable, loaded with the
     * ContentValues class loader.
     */
    public FeedItem(Parcel source) {
        mContentValues = source.readParcelable(ContentValues.class.getClassLoader());
    }

    /**
     * Builds a JSON-like string in the server's shape, appending the nested parts as their stored
     * JSON text. "published" is formatted in the selected event's time zone, not the UTC used in
     * storage. getVerb never returns null here, because an unknown or missing verb maps to
     * UNDEFINED.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
            .append("\"id\":\"").append(getOid()).append("\",")
            .append("\"verb\":\"").append(getVerb().getName()).append("\",")
            .append("\"published\":\"")
            .append(SyncDateHelper.formatForDB(getPublished(), Event.getSelectedEventTimeZone()))
            .append("\"");

        Actor actor = getActor();
        if (actor != null) {
            sb.append(",\"actor\":").append(actor.body);
        }

        FeedItemObject object = getObject();
        if (object != null) {
            sb.append(",\"object\":").append(object.body);
        }

        Target target = getTarget();
        if (target != null) {
            sb.append(",\"target\":").append(target.body);
        }

        sb.append("}");

        return sb.toString();
    }

    public String getOid() {
        return mContentValues.getAsString("oid");
    }

    public void setOid(String oid) {
        mContentValues.put("oid", oid);
    }

    /**
     * A missing "pk" reads as 0, which is how an item not yet stored looks; save replaces it with
     * the inserted row id or the existing row's key.
     */
    public long getId() {
        Long id = mContentValues.getAsLong("pk");
        if (id == null) {
            return 0;
        } else {
            return id;
        }
    }

    public void setId(long id) {
        mContentValues.put("pk", id);
    }

    public Date getCreatedAt() {
        return getAsUTCDate("created_at");
    }

    public void setCreatedAt(Date createdAt) {
        putUTC("created_at", createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        putUTC("updated_at", updatedAt);
    }

    /**
     * Gets the Date stored in the provided column by creating a Date object from the converting the string to UTC.
     * Returns null if key isn't found in content values.
     *
     * @param key The key to use to retrieve the date from the ContentValues object.
     * @return The date representation of the string in the ContentValues object at the key, or null if one is not
     * found.
     */
    public Date getAsUTCDate(String key) {
        return SyncDateHelper.getDate(mContentValues.getAsString(key), DateFormatterConstants.UTC_TZ);
    }

    /**
     * Stores the provided Date in the ContentValues at the provided key.  If &quot;date&quot; is null then the key
     * is set to null, if &quot;date&quot; is a valid Date then it is converted to its UTC String representation and
     * stored at key.
     *
     * @param key  The key to use to store the Date.
     * @param date The date to store into ContentValues at the provided key.
     */
    public void putUTC(String key, Date date) {
        if (date != null) {
            String dateString = SyncDateHelper.formatForDB(date, DateFormatterConstants.UTC_TZ);
            mContentValues.put(key, dateString);
        } else {
            // Storing an explicit null rather than removing the key means an update through save
            // sets the column to NULL instead of leaving its old value.
            mContentValues.putNull(key);
        }
    }

    /**
     * Parses the stored name on each call; the match is case-sensitive, so a stored "Share" reads
     * as UNDEFINED.
     */
    public Verb getVerb() {
        return Verb.fromName(mContentValues.getAsString("verb"));
    }

    public void setVerb(Verb verb) {
        mContentValues.put("verb", verb.getName());
    }

    public Date getPublished() {
        return getAsUTCDate("published");
    }

    public void setPublished(Date published) {
        putUTC("published", published);
    }

    /**
     * Each call builds a new Actor from the stored text, so callers never share parsed state; null
     * means no actor was set.
     */
    public Actor getActor() {
        String actor = mContentValues.getAsString("actor");

        if (actor == null) {
            return null;
        }

        return new Actor(actor);
    }

    public void setActor(String actor) {
        mContentValues.put("actor", actor);
    }

    public FeedItemObject getObject() {
        String object = mContentValues.getAsString("object");

        if (object == null) {
            return null;
        }

        return new FeedItemObject(object);
    }

    public void setObject(String object) {
        mContentValues.put("object", object);
    }

    /**
     * Reflects the object's "flag.includesYou" value and is false when there is no object part;
     * getObject runs twice here, parsing the JSON twice.
     */
    @Override
    public boolean getFlagIncludesYou() {
        return getObject() != null && getObject().getFlagIncludesYou();
    }

    /**
     * A missing "removed" value counts as false.
     */
    public boolean getRemoved() {
        Boolean removed = mContentValues.getAsBoolean("removed");

        return removed == null ? false : removed.booleanValue();
    }

    public void setRemoved(boolean removed) {
        mContentValues.put("removed", removed);
    }

    public Target getTarget() {
        String target = mContentValues.getAsString("target");

        if (target == null) {
            return null;
        }

        return new Target(target);
    }

    public void setTarget(String target) {
        mContentValues.put("target", target);
    }

    /**
     * True only when the "activity_feed_comments" feature is on, the object part has a "comments"
     * block, its type is TEXT or PHOTO, and its "commentsUrl" is non-empty. For example, a photo
     * object with comments {"totalItems":2} and no commentsUrl gives false, because optString
     * yields "" for the missing key.
     */
    public boolean isCommentable() {
        if (!ApplicationSettings.isFeatureEnabled("activity_feed_comments")) {
            return false;
        }

        if (getObject() == null) {
            return false;
        }

        if (getObject().getCommentJson() == null) {
            return false;
        }

        switch (getObject().getObjectType()) {
            case TEXT:
            case PHOTO:
                return !TextUtils.isEmpty(getObject().getCommentUrl());
            default:
                return false;
        }
    }

    /**
     * Parsed view of the actor JSON. Keys missing from the JSON become "" because optString
     * returns an empty string for absent keys, while a body that fails to parse leaves every field
     * null.
     */
    public static class Actor {
        JSONObject JSONBody;

        String body;
        String oid;
        String ident;
        String objectType;
        String displayName;
        String remoteImage;

        private static final String TAG = Actor.class.toString();

        Actor(String body) {
            this.body = body;
            init();
        }

        void init() {
            try {
                JSONBody = new JSONObject(body);

                oid = JSONBody.optString("id");
                ident = JSONBody.optString("ident");
                objectType = JSONBody.optString("objectType");
                displayName = JSONBody.optString("displayName");
                remoteImage = JSONBody.optString("image");
            } catch (JSONException e) {
                CCLogger.warn(TAG, "init", "Unable to parse body " + body);
            }
        }

        public String getOid() {
            return oid;
        }

        public String getIdent() {
            return ident;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getRemoteImage() {
            return remoteImage;
        }
    }

    /**
     * Parsed view of the target JSON; unlike the other holders it keeps no JSONObject, only the
     * extracted strings and the raw body.
     */
    public static class Target {
        String oid;
        String objectType;
        String displayName;

        String body;

        private static final String TAG = Target.class.toString();

        Target(String body) {
            this.body = body;
            init();
        }

        private void init() {
            try {
                JSONObject JSONBody = new JSONObject(body);

                oid = JSONBody.optString("id");
                objectType = JSONBody.optString("objectType");
                displayName = JSONBody.optString("displayName");
            } catch (JSONException e) {
                CCLogger.warn(TAG, "init", "Unable to parse body " + body);
            }
        }

        public String getOid() {
            return oid;
        }

        public String getObjectType() {
            // A value equal to the text "null" is reported as a Java null; an empty type is
            // returned unchanged as "", and a body that failed to parse gives null.
            if (!TextUtils.isEmpty(objectType) && objectType.equals("null")) {
                return null;
            }

            return objectType;
        }
    }

    /**
     * Parsed view of the object JSON with its likes, comments, flag and thumbnails blocks; the
     * JSONBody it keeps is what the FeedItem setters change and serialize back with setObject.
     */
    public static class FeedItemObject implements FlagIncludesYou {
        JSONObject JSONBody;

        String oid;
        String objectType;
        String content;
        String link;
        JSONObject likesJson;
        JSONObject commentJson;
        JSONObject flagJson;
        boolean flagIncludesYou;
        boolean likesIncludesYou;
        int likesTotalCount;
        int commentsTotalCount;

        JSONObject thumbnails;
        String remoteImage;
        String thumbLowRes;
        String thumbHighRes;

        String likesUrl;
        String commentUrl;
        String flagUrl;
        String body;

        private static final String TAG = FeedItemObject.class.toString();

        public FeedItemObject(String body) {
            this.body = body;
            init();
        }

        void init() {
            try {
                JSONBody = new JSONObject(body);

                oid = JSONBody.optString("id");
                objectType = JSONBody.optString("objectType");
                content = JSONBody.optString("content");
                link = JSONBody.optString("link");
                remoteImage = JSONBody.optString("image");

                // Thumbnail, likes, comments and flag fields are filled only when their block
                // exists; without a block the strings stay null, and the counts and flags keep
                // their defaults of 0 and false.
                thumbnails = JSONBody.optJSONObject("thumbnails");
                if (thumbnails != null) {
                    thumbLowRes = thumbnails.optString("lowres");
                    thumbHighRes = thumbnails.optString("highres");
                }

                likesJson = JSONBody.optJSONObject("likes");
                if (likesJson != null) {
                    likesUrl = likesJson.optString("likesUrl");
                    likesIncludesYou = likesJson.optBoolean("includesYou");
                    likesTotalCount = likesJson.optInt("totalItems");
                }

                commentJson = JSONBody.optJSONObject("comments");
                if (commentJson != null) {
                    commentUrl = commentJson.optString("commentsUrl");
                    commentsTotalCount = commentJson.optInt("totalItems");
                }

                flagJson = JSONBody.optJSONObject("flag");
                if (flagJson != null) {
                    flagUrl = flagJson.optString("flagUrl");
                    flagIncludesYou = flagJson.optBoolean("includesYou");
                }
            } catch (JSONException e) {
                CCLogger.warn(TAG, "init", "Unable to parse body " + body);
            }
        }

        /**
         * Returns the live parsed object, so put calls on it change this holder's JSON; nothing
         * reaches the FeedItem until the result is written back through setObject.
         */
        public JSONObject getJSONBody() {
            return JSONBody;
        }

        public String getOid() {
            return oid;
        }

        /**
         * Unknown, empty or missing types map to UNDEFINED.
         */
        public ObjectType getObjectType() {
            return ObjectType.fromName(objectType);
        }

        public String getContent() {
            return content;
        }

        public String getRemoteImage() {
            return remoteImage;
        }

        public String getThumbLowRes() {
            return thumbLowRes;
        }

        public JSONObject getLikesJson() {
            return likesJson;
        }

        public JSONObject getCommentJson() {
            return commentJson;
        }

        public JSONObject getFlagJson() {
            return flagJson;
        }

        public String getLikesUrl() {
            return likesUrl;
        }

        public String getCommentUrl() {
            return commentUrl;
        }

        public String getFlagUrl() {
            return flagUrl;
        }

        public boolean getLikesIncludesYou() {
            return likesIncludesYou;
        }

        public boolean getFlagIncludesYou() {
            return flagIncludesYou;
        }

        public int getLikesTotalCount() {
            return likesTotalCount;
        }

        public int getCommentsTotalCount() {
            return commentsTotalCount;
        }
    }

    /**
     * The value in the "verb" column is the lower-case name, and fromName and getName round-trip
     * for SHARE and POST.
     */
    public enum Verb {
        SHARE("share"),
        POST("post"),
        UNDEFINED("undefined");

        String name;

        Verb(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Exact, case-sensitive match on the names; null, empty and any other text give UNDEFINED,
         * so an unrecognised server verb never raises an error.
         */
        public static Verb fromName(String verbString) {
            if (verbString == null || verbString.isEmpty()) {
                return UNDEFINED;
            }

            if (verbString.equals(SHARE.name)) {
                return SHARE;
            }

            if (verbString.equals(POST.name)) {
                return POST;
            }

            return UNDEFINED;
        }
    }

    public enum ObjectType {
        TWEET("tweet"),
        INSTAGRAM("instagram"),
        FLICKR("flickr"),
        TEXT("text"),
        PHOTO("photo"),
        UNDEFINED("undefined");

        String name;

        ObjectType(String name) {
            this.name = name;
        }

        /**
         * Same rule as Verb.fromName: exact match only, and anything else, including "undefined"
         * itself, falls through to UNDEFINED.
         */
        public static ObjectType fromName(String objectTypeString) {
            if (objectTypeString == null || objectTypeString.isEmpty()) {
                return UNDEFINED;
            }

            if (objectTypeString.equals(TWEET.name)) {
                return TWEET;
            }

            if (objectTypeString.equals(INSTAGRAM.name)) {
                return INSTAGRAM;
            }

            if (objectTypeString.equals(FLICKR.name)) {
                return FLICKR;
            }

            if (objectTypeString.equals(TEXT.name)) {
                return TEXT;
            }

            if (objectTypeString.equals(PHOTO.name)) {
                return PHOTO;
            }

            return UNDEFINED;
        }
    }

    public JSONObject getSyncable() {
        return null;
    }

    public void onSyncSuccess(Object object) {

    }

    /**
     * Upserts by oid. Does nothing without a selected event or with an empty oid; otherwise it
     * looks up the stored row with the same oid to choose between update and insert.
     */
    public void save() {
        if (Event.getSelectedEventJSON() == null) {
            CCLogger.error(TAG, "save FeedItem with tableName: feed_items",
                    "Unable to perform query without a selected event");
            return;
        }

        Date now = new Date();

        if (StringUtility.isNullOrEmpty(getOid())) return;

        FeedItem existingItem = findFirstByOid(getOid());

        // On update the stored row's key and created_at are copied in, so the first creation time
        // survives and only updated_at moves; the row is matched by oid, not by pk.
        if (existingItem != null) {
            setUpdatedAt(now);
            setId(existingItem.getId());
            setCreatedAt(existingItem.getCreatedAt());

            StorageManager.getInstance().getDatabaseQueryHelper().update(DBContext.DBContextType.EVENT,
                    "feed_items",
                    mContentValues,
                    String.format("%s = ?", "oid"),
                    new String[] {getOid()});
        } else {
            setUpdatedAt(now);
            setCreatedAt(now);

            // Any key carried over, for example from a parcel or an earlier row, is dropped so the
            // database assigns a new one on insert.
            mContentValues.remove("pk");

            long id = StorageManager.getInstance().getDatabaseQueryHelper().insertOrThrow(DBContext.DBContextType.EVENT,
                    "feed_items",
                    "last_sync",
                    mContentValues);

            // A negative id means no row was inserted, so the item keeps its previous key.
            if (id >= 0) {
                setId(id);
            }
        }
    }

    /**
     * Finds the first FeedItem that matches the given oid
     *
     * @param oid - the oid of the item to find
     * @return FeedItem if found. null otherwise.
     */
    public static FeedItem findFirstByOid(String oid) {
        
        // Same guard as in save: without a selected event there is no event database to query.
        if (Event.getSelectedEventJSON() == null) {
            CCLogger.error(TAG, "save FeedItem with tableName: feed_items",
                    "Unable to perform query without a selected event");
            return null;
        }

        Cursor c = null;

        try {
            c = StorageManager.getInstance().getDatabaseQueryHelper().query(DBContext.DBContextType.EVENT, true,
                    "feed_items", null,
                    String.format("%s = ?", "oid"),
                    new String[] {oid},
                    null, null, null, null);

            // Only the first matching row is used; the query asks for distinct rows with all
            // columns.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            
            ContentValues cv = new ContentValues();
            DatabaseQueryHelper.cursorRowToContentValues(c, cv);

            return new FeedItem(cv);
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns; errors from close
            // are ignored.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Finds all FeedItems that match the given criteria
     *
     * @param tableName - the table to be searching in
     * @param selection - the selection string
     * @param selectionArgs - the arguments to the selection string
     * @return list of items that match the criteria
     */
    private static List<FeedItem> getFeedItemsByCriteria(String tableName, String selection, String[] selectionArgs) {
        // Always returns a list, never null: it is empty when there is no selected event, no
        // cursor or no rows.
        List<FeedItem> feedItems = new ArrayList<>();

        if (Event.getSelectedEventJSON() == null) {
            CCLogger.error(TAG, "getFeedItemsByCriteria with tableName = " + tableName + ", selection = " + selection +
                    ", selectionArgs = " + Arrays.toString(selectionArgs));
            return feedItems;
        }

        Cursor c = null;

        try {
            c = StorageManager.getInstance().getDatabaseQueryHelper().query(DBContext.DBContextType.EVENT, true,
                    tableName,
                    null,
                    selection,
                    selectionArgs,
                    null, null, null, null);

            if (c == null || !c.moveToFirst()) {
                return feedItems;
            }

            // moveToFirst has already placed the cursor, so the do-while reads that row before
            // advancing; each row becomes one FeedItem with its own ContentValues.
            do {
                ContentValues cv = new ContentValues();
                DatabaseQueryHelper.cursorRowToContentValues(c, cv);

                feedItems.add(new FeedItem(cv));
            } while (c.moveToNext());
        } catch (Exception e) {
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }

        return feedItems;
    }

    /**
     * Returns all unfiltered FeedItems for the selected event.
     *
     * @return List of all unfiltered feed items for the selected event
     */
    public static List<FeedItem> getAllUnfilteredFeedItems() {
        // Null selection and arguments select every row of feed_items.
        return getFeedItemsByCriteria("feed_items", null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the ContentValues, which is all the Parcel constructor reads back, so the two
     * must stay in step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mContentValues, 0);
    }

    /**
     * Deletes all unfiltered feed items for the selected event
     *
     * @return the number of rows deleted
     */
    public static int deleteAllUnfilteredFeeds() {
        // Deletes all rows of feed_items in the event database context and returns the count given
        // by the helper.
        return StorageManager.getInstance().getDatabaseQueryHelper().deleteAll(DBContext.DBContextType.EVENT, "feed_items");
    }

    /**
     * Clears the likes "includesYou" flag on all shared feed items and saves them
     */
    public static void clearLikesIncludesYouInUnfilteredFeeds() {
        // Visits only items whose stored verb is "share". Each gets includesYou set to false in
        // its likes block and is upserted again, which also stamps a new updated_at; items without
        // a likes block are saved with only that stamp changed.
        Verb verb = Verb.SHARE;
        for (FeedItem item : getFeedItemsByCriteria("feed_items", String.format("%s=?", "verb"), new String[] {verb.getName()})) {
            item.setLikesIncludesYou(false);
            item.save();
        }
    }

    /**
     * Same walk as the likes version, clearing includesYou in the flag block instead.
     */
    public static void clearFlagsIncludesYouInUnfilteredFeeds() {
        Verb verb = Verb.SHARE;
        for (FeedItem item : getFeedItemsByCriteria("feed_items", String.format("%s=?", "verb"), new String[] {verb.getName()})) {
            item.setFlagIncludesYou(false);
            item.save();
        }
    }

    /**
     * Sets comments.totalItems in the object JSON and creates the comments block when absent. All
     * other keys are kept, and the result is written back with setObject because the parsed holder
     * is discarded after this call.
     */
    public void setCommentsCount(int totalCount) {
        try {
            FeedItemObject feedItem = getObject();
            if (feedItem.getCommentJson() == null) {
                feedItem.commentJson = new JSONObject();
            }

            JSONObject commentsJsonObject = feedItem.getCommentJson().put("totalItems", totalCount);
            JSONObject jsonBody = feedItem.getJSONBody().put("comments", commentsJsonObject);

            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setCommentsCount", "Unable to put comments count", e);
        }
    }

    /**
     * Replaces the whole "flag" block of the object JSON with the given one and stores the result;
     * in org.json, putting null removes the key.
     */
    public void setFlag(JSONObject flagJson) {
        try {
            JSONObject jsonBody = getObject().getJSONBody().put("flag", flagJson);
            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setFlag", "Unable to put flag", e);
        }
    }

    /**
     * Same as setFlag, for the "likes" block.
     */
    public void setLikes(JSONObject likesJson) {
        try {
            JSONObject jsonBody = getObject().getJSONBody().put("likes", likesJson);
            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setLikesCount", "Unable to put likes count", e);
        }
    }

    /**
     * For example, likes {"totalItems":3,"includesYou":true} with setLikesCount(4) becomes
     * {"totalItems":4,"includesYou":true}. With no likes block a new one {"totalItems":4} is
     * created, and with no object part nothing changes.
     */
    public void setLikesCount(int totalCount) {
        try {
            FeedItemObject feedItem = getObject();
            if (feedItem == null) {
                return;
            }
            if (feedItem.getLikesJson() == null) {
                feedItem.likesJson = new JSONObject();
            }

            JSONObject likesJsonObject = feedItem.getLikesJson().put("totalItems", totalCount);
            JSONObject jsonBody = feedItem.getJSONBody().put("likes", likesJsonObject);
            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setLikesCount", "Unable to put likes count", e);
        }
    }

    /**
     * Unlike setLikesCount, a missing likes block is not created, so the call changes nothing in
     * that case.
     */
    public void setLikesIncludesYou(boolean includesYou) {
        try {
            FeedItemObject feedItem = getObject();

            if (feedItem == null
                    || feedItem.getLikesJson() == null) {
                return;
            }

            JSONObject likesJsonObject = feedItem.getLikesJson().put("includesYou", includesYou);
            JSONObject jsonBody = feedItem.getJSONBody().put("likes", likesJsonObject);
            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setLikesCount", "Unable to put likes includesYou", e);
        }
    }

    /**
     * Same rule as setLikesIncludesYou, applied to the flag block.
     */
    public void setFlagIncludesYou(boolean includesYou) {
        try {
            FeedItemObject feedItem = getObject();

            if(feedItem == null 
                    || feedItem.getFlagJson() == null) {
                return;
            }
            
            JSONObject flagJsonObject = feedItem.getFlagJson().put("includesYou", includesYou);
            JSONObject jsonBody = feedItem.getJSONBody().put("flag", flagJsonObject);
            setObject(jsonBody.toString());
        } catch (JSONException e) {
            CCLogger.error(TAG, "setFlagIncludesYou", "Unable to put flag includesYou", e);
        }
    }

    /**
     * Identity is the oid alone. An item without an oid equals only itself, and all other fields,
     * including pk, are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        if (getOid() == null) {
            return false;
        }
        
        FeedItem feedItem = (FeedItem) o;

        if (!getOid().equals(feedItem.getOid())) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the oid only, consistent with equals; an item with no oid hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((getOid() == null) ? 0 : getOid().hashCode());

        return result;
    }
}
