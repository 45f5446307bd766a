/*
 * Models a shared item (note, check-in, photo or entity share) that points at another record
 * through an entity table name and record oid, with every field kept through the put/getAsString
 * accessors inherited from SyncObject. For upload, getSyncable chooses one of four JSON builders
 * from the stored share_type string. For download, getMappingFrom gives the JSON-key-to-column
 * pairs for a root name, and appendExtraDeserializedValues fills in the share type and any table
 * name the JSON lacks. The nested enums convert between singular and plural table names and JSON
 * root names. NoteFactory looks up, or starts, the note for one record.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.sync.usersync.AggregateMappable;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "compass_items")
public class CompassItem extends SyncObject implements Parcelable, AggregateMappable, IUpSyncable
{

    private static final String TAG = CompassItem.class.getSimpleName();
    /**
     * Keys are plural table names from TableNameProvider and values are the singular path segment
     * used by getOegDetailUrl. ATTENDEE has no entry, so attendee items get no segment.
     */
    private static Map<String, String> sharingNameMap = new HashMap<String, String>();

    static
    {
        sharingNameMap.put(TableNameProvider.ACTIVITY.getPluralForm(), "activity");
        sharingNameMap.put(TableNameProvider.LOCATION.getPluralForm(), "location");
        sharingNameMap.put(TableNameProvider.ORGANIZATION.getPluralForm(), "organization");
        sharingNameMap.put(TableNameProvider.PERSON.getPluralForm(), "person");
    }

    public enum AttachmentStatus
    {
        WAITING_TO_UPLOAD, UPLOADING, UPLOADING_FAILED, CANCELLED, FINALIZED, UNDEFINED
    }

    public enum AttachmentType
    {
        PHOTO, NONE, OTHER, UNDEFINED
    }

    public enum Status
    {
        added, deleted, updated
    }

    public enum TableNameProvider
    {
        ORGANIZATION("organization"), ACTIVITY("activity"), ATTENDEE("attendee"), PERSON("person"), LOCATION("location");
        String singularForm;
        String pluralForm;

        /**
         * Each constant passes its singular form, and the switch fills both forms from it. A
         * string that matches no case leaves both fields null.
         */
        TableNameProvider(String opt)
        {
            switch (opt)
            {

                case "organization":
                    singularForm = "organization";
                    pluralForm = "organizations";
                    break;
                case "activity":
                    singularForm = "activity";
                    pluralForm = "activities";
                    break;
                case "attendee":
                    singularForm = "attendee";
                    pluralForm = "attendees";
                    break;
                case "person":
                    singularForm = "person";
                    pluralForm = "people";
                    break;
                case "location":
                    singularForm = "location";
                    pluralForm = "locations";
                    break;
            }
        }

        public String getPluralForm()
        {
            return pluralForm;
        }

        /**
         * Matching ignores case and accepts either form, so "People" and "person" both give
         * PERSON. Empty, null or unknown input returns null.
         */
        public static TableNameProvider providerFor(String type)
        {
            if (TextUtils.isEmpty(type))
            {
                return null;
            }
            if (type.equalsIgnoreCase("organization") || type.equalsIgnoreCase("organizations"))
            {
                return ORGANIZATION;
            }
            else if (type.equalsIgnoreCase("activity") || type.equalsIgnoreCase("activities"))
            {
                return ACTIVITY;
            }
            else if (type.equalsIgnoreCase("attendee") || type.equalsIgnoreCase("attendees"))
            {
                return ATTENDEE;
            }
            else if (type.equalsIgnoreCase("person") || type.equalsIgnoreCase("people"))
            {
                return PERSON;
            }
            else if (type.equalsIgnoreCase("location") || type.equalsIgnoreCase("locations"))
            {
                return LOCATION;
            }
            return null;
        }


    }

    public enum ShareType
    {
        ENTITY, CHECKIN, NOTE, PHOTO;


        /**
         * Maps the plural, lower-case JSON root names "checkins", "photos" and "notes". Matching
         * is case-sensitive, and nothing maps to ENTITY, so any other string, including "entity",
         * returns null.
         */
        public static ShareType singularFor(String pair)
        {
            if (pair == null)
            {
                return null;
            }
            if ("checkins".equals(pair))
            {
                return CHECKIN;
            }
            if ("photos".equals(pair))
            {
                return PHOTO;
            }
            if ("notes".equals(pair))
            {
                return NOTE;
            }
            return null;
        }
    }

    public static class NoteFactory
    {

        /**
         * Builds a SQL WHERE fragment, or null if any argument is null. Single quotes are doubled,
         * so an oid of O'Neil is written as 'O''Neil'. shareType.name() is the upper-case form,
         * matching what setShareType(ShareType) stores.
         */
        private static String getQueryParam(ShareType shareType, String entityTableName, String entityRecordOid)
        {
            if (entityTableName == null || entityRecordOid == null || shareType == null)
            {
                return null;
            }
            // single quotes are doubled so the values stay inside their SQL string literals
            StringBuilder builder = new StringBuilder();
            builder.append("share_type = '").append(shareType.name())
                    .append("' and entity_table_name = '").append(entityTableName.replace("'", "''"))
                    .append("'  and entity_record_oid = '").append(entityRecordOid.replace("'", "''"))
                    .append("' ");
            return builder.toString();
        }

        public static CompassItem findWithEntityTableNameAndEntityOid(String entityTableName, String entityRecordOid)
        {
            String queryParam = getQueryParam(ShareType.NOTE, entityTableName, entityRecordOid);
            return (CompassItem) SyncObject.findFirstByCriteria(CompassItem.class, queryParam);
        }

        /**
         * The origin table name is first reduced through EntityMetadata.baseTableNameFor, so
         * lookup and a new note both use the base name. When no NOTE row exists, a new unsaved
         * item is returned with share type, table name and oid set, and the caller must save it.
         */
        public static CompassItem getNoteWithTableNameAndEntityOid(String originTableName, String entityRecordOid)
        {
            String baseTableName = null;
            if (originTableName != null)
            {
                baseTableName = EntityMetadata.baseTableNameFor(originTableName);
            }
            CompassItem wrapper = CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(
                    baseTableName, entityRecordOid);
            if (wrapper == null)
            {
                wrapper = new CompassItem();
                wrapper.setShareType(ShareType.NOTE);
                wrapper.setEntityTableName(baseTableName);
                wrapper.setEntityRecordOid(entityRecordOid);
            }
            return wrapper;
        }
    }

    /**
     * Returns true only for "checkins", "photos" and "notes", the names singularFor recognises.
     */
    public static boolean isCompassEntityType(String entityType)
    {
        try
        {
            if (ShareType.singularFor(entityType) != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    public String getEntityTableName()
    {
        return getAsString("entity_table_name");
    }

    public void setEntityTableName(String entityTableName)
    {
        put("entity_table_name", entityTableName);
    }

    public String getEntityRecordOid()
    {
        return getAsString("entity_record_oid");
    }

    public void setEntityRecordOid(String entityRecordOid)
    {
        put("entity_record_oid", entityRecordOid);
    }


    public String getMessage()
    {
        return getAsString("message");
    }

    public void setMessage(String message)
    {
        put("message", message);
    }

    public String getShareType()
    {
        return getAsString("share_type");
    }

    /**
     * Stores the upper-case constant name, such as "NOTE". getSyncable and the NoteFactory query
     * compare against this exact form.
     */
    public void setShareType(ShareType shareType)
    {
        put("share_type", shareType.name());
    }

    public void setShareType(String shareType)
    {
        put("share_type", shareType);
    }

    public String getStatus()
    {
        return getAsString("status");
    }

    /**
     * Stores the lower-case enum name, such as "added".
     */
    public void setStatus(Status status)
    {
        put("status", status.name());
    }

    /**
     * Appends the sharing name and then the record oid to the event guide base URL, skipping each
     * part that is missing. For example, table "people" and oid "abc" give the base URL plus
     * /person/abc.
     */
    public String getOegDetailUrl()
    {
        final CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ONLINE_EVENT_GUIDE);
        String entityRecordOid = getEntityRecordOid();
        String sharingName = getSharingName();
        if (!TextUtils.isEmpty(sharingName))
        {
            builder.appendPath(sharingName);
        }
        if (entityRecordOid != null)
        {
            builder.appendPath(entityRecordOid);
        }
        return builder.toString();
    }

    public String getSharingName()
    {
        return sharingNameMap.get(getEntityTableName());
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        // Extends the superclass schema with this table's columns. social_networks is typed as
        // Vector because it holds a list.
        LinkedHashMap<String, Class<?>> result = super.propertyNamesAndTypes();
        result.put("share_type", String.class);
        result.put("entity_table_name", String.class);
        result.put("entity_record_oid", String.class);
        result.put("message", String.class);
        result.put("social_networks", Vector.class);
        result.put("attachment_path", String.class);
        result.put("attachment_type", String.class);
        result.put("attachment_status", String.class);
        result.put("status", String.class);
        return result;
    }

    @Override
    public Set<String> propertyNames()
    {
        // Rebuilds the whole map on each call, so the names always match propertyNamesAndTypes.
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName)
    {
        return propertyNamesAndTypes().get(propertyName);
    }


    public List<String> getSocialNetworks()
    {
        return getAsList("social_networks");
    }

    public void setSocialNetworks(List<String> socialNetworks)
    {
        put("social_networks", socialNetworks);
    }

    public String getAttachmentType()
    {
        return getAsString("attachment_type");
    }

    public void setAttachmentType(AttachmentType type)
    {
        put("attachment_type", type.name());
    }

    public void setAttachmentType(String type)
    {
        put("attachment_type", type);
    }

    public String getAttachmentPath()
    {
        return getAsString("attachment_path");
    }

    public void setAttachmentPath(String attachmentPath)
    {
        put("attachment_path", attachmentPath);
    }

    public String getAttachmentStatus()
    {
        return getAsString("attachment_status");
    }

    public void setAttachmentStatus(AttachmentStatus status)
    {
        put("attachment_status", status.name());
    }

    public void setAttachmentStatus(String status)
    {
        put("attachment_status", status);
    }

    /**
     * Wraps the fields under a "note" key and converts the table name to a model class name for
     * entity_type. The oid is left out while the item is still unsaved. On a JSONException, the
     * error is logged and the root is returned, empty if the failure came before the final put.
     */
    public JSONObject getNoteJSON()
    {
        JSONObject root = new JSONObject();
        try
        {
            JSONObject noteJSON = new JSONObject();
            if (getOid() != null)
            {
                noteJSON.put("oid", getOid());
            }
            noteJSON.put("entity_type", EntityMetadata.modelClassNameForTableName(getEntityTableName()));
            noteJSON.put("entity_oid", getEntityRecordOid());
            noteJSON.put("note", getMessage());
            root.put("note", noteJSON);
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "getNoteJSON: failed to convert to json");
        }
        return root;
    }

    /**
     * Sends only the detail link and the networks, under "share". A null network list leaves out
     * "socials". An empty list sends an empty array, and each name is lower-cased with Locale.US.
     */
    public JSONObject getPhotoJSON()
    {
        JSONObject root = new JSONObject();
        try
        {
            JSONObject photoJSON = new JSONObject();
            photoJSON.put("link", getOegDetailUrl());

            JSONArray socials = null;
            List<String> nets = getSocialNetworks();
            if (nets != null)
            {
                socials = new JSONArray();
                for (String net : nets)
                {
                    socials.put(net.toLowerCase(Locale.US));
                }
            }
            if (socials != null)
            {
                photoJSON.put("socials", socials);
            }
            root.put("share", photoJSON);
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "getEntityShareJSON: failed to conver to json");
        }
        return root;
    }

    /**
     * The record oid is sent as activity_oid, because check-ins always point at an activity.
     */
    public JSONObject getCheckinJSON()
    {
        JSONObject root = new JSONObject();
        try
        {
            JSONObject checkinJSON = new JSONObject();
            if (getOid() != null)
            {
                checkinJSON.put("oid", getOid());
            }
            checkinJSON.put("activity_oid", getEntityRecordOid());
            root.put("checkin", checkinJSON);
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "getNoteJSON: failed to conver to json");
        }
        return root;
    }

    /**
     * Combines the note-style entity fields with the photo-style link and socials under a single
     * "share" key.
     */
    public JSONObject getEntityShareJSON()
    {
        JSONObject root = new JSONObject();
        try
        {
            JSONObject shareJSON = new JSONObject();
            if (getOid() != null)
            {
                shareJSON.put("oid", getOid());
            }
            shareJSON.put("entity_type", EntityMetadata.modelClassNameForTableName(getEntityTableName()));
            shareJSON.put("entity_oid", getEntityRecordOid());
            shareJSON.put("body", getMessage());
            shareJSON.put("link", getOegDetailUrl());

            JSONArray socials = null;
            List<String> nets = getSocialNetworks();
            if (nets != null)
            {
                socials = new JSONArray();
                for (String net : nets)
                {
                    socials.put(net.toLowerCase(Locale.US));
                }
            }
            if (socials != null)
            {
                shareJSON.put("socials", socials);
            }
            root.put("share", shareJSON);
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "getEntityShareJSON: failed to conver to json");
        }
        return root;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof CompassItem)
        {
            CompassItem that = (CompassItem) o;
            // Two items are equal when their oids match and their toString hashes match, which
            // also compares table name, record oid and share type.
            return TextUtils.equals(this.getOid(), that.getOid()) && this.hashCode() == that.hashCode();
        }

        return super.equals(o);

    }

    @Override
    public int hashCode()
    {
        // Hashes the four fields printed by toString, so the hash changes whenever any of oid,
        // entity_table_name, entity_record_oid or share_type is set.
        return this.toString().hashCode();
    }

    public CompassItem()
    {
        super();
    }

    /*
    Parcelable implementation start
     */

    public CompassItem(Parcel p)
    {
        super(p);
    }

    @Override
    public JSONObject getSyncable()
    {
        // Chooses the builder from the stored share_type string. An unset or unrecognised value
        // returns null.
        JSONObject result = null;
        if (ShareType.NOTE.name().equals(getShareType()))
        {
            result = getNoteJSON();
        }
        else if (ShareType.ENTITY.name().equals(getShareType()))
        {
            result = getEntityShareJSON();
        }
        else if (ShareType.CHECKIN.name().equals(getShareType()))
        {
            result = getCheckinJSON();
        }
        else if (ShareType.PHOTO.name().equals(getShareType()))
        {
            result = getPhotoJSON();
        }

        return result;
    }

    @Override
    public void onSyncSuccess(Object response)
    {

    }

    /**
     * Each row pairs a JSON key with a column: note becomes message, entity_oid becomes
     * entity_record_oid, and entity_type is adjusted again by appendExtraDeserializedValues.
     */
    private static String[][] jsonToColumnMapNote = {
            {"entity_type", "entity_table_name"},
            {"entity_oid", "entity_record_oid"},
            {"note", "message"},
    };

    /**
     * Check-in JSON carries only the activity oid, and appendExtraDeserializedValues supplies the
     * table name.
     */
    private static String[][] jsonToColumnMapCheckin = {
            {"activity_oid", "entity_record_oid"},
    };

    /**
     * Photo JSON gives the file URL as attachment_path and the caption as message.
     */
    private static String[][] jsonToColumnMapPhoto = {
            {"entity_type", "entity_table_name"},
            {"entity_oid", "entity_record_oid"},
            {"url", "attachment_path"},
            {"caption", "message"},
    };

    @Override
    public String[][] getMappingFrom(String fromRootName)
    {


        if (fromRootName == null)
        {
            return null;
        }

        // The root name is upper-cased, so "note" gives NOTE. A name that is not a ShareType
        // constant makes valueOf throw IllegalArgumentException.
        ShareType shareType = ShareType.valueOf(fromRootName.toUpperCase(Locale.US));
        String[][] jsonToColumnMap = null;

        switch (shareType)
        {
            case NOTE:
                jsonToColumnMap = jsonToColumnMapNote;
                break;
            case CHECKIN:
                jsonToColumnMap = jsonToColumnMapCheckin;
                break;
            case PHOTO:
                jsonToColumnMap = jsonToColumnMapPhoto;
                break;
            // ENTITY reaches this branch, so entity shares have no download mapping and null is
            // returned after logging.
            default:
                CCLogger.error(TAG, "getMappingFrom: unsupported for type=" + shareType);
                jsonToColumnMap = null;
        }
        return jsonToColumnMap;
    }

    @Override
    public void appendExtraDeserializedValues(JSONObject json, String fromRootName)
    {

        if (fromRootName == null)
        {
            return;
        }

        ShareType shareType = ShareType.valueOf(fromRootName.toUpperCase(Locale.US));

        switch (shareType)
        {
            case NOTE:
                setShareType(ShareType.NOTE);
                // Converts the JSON model class name back into a table name, the reverse of the
                // conversion in getNoteJSON.
                String tableName = EntityMetadata.tableNameForClassName(json.optString("entity_type"));
                setEntityTableName(tableName);
                break;
            case CHECKIN:
                setShareType(ShareType.CHECKIN);
                // Sets the table to "activities", because the check-in JSON names only the
                // activity oid.
                setEntityTableName(TableNameProvider.ACTIVITY.getPluralForm());
                break;
            case PHOTO:
                setShareType(ShareType.PHOTO);
                setAttachmentType(AttachmentType.PHOTO);
                break;
            default:
                CCLogger.error(TAG, "appendExtraDeserializedValues: unsupported for type=" + shareType);
                break;
        }

    }

    @Override
    public String toString()
    {
        // Prints only the identifying fields, and hashCode and equals are built on this string.
        return this.getFormattedValues(
                "oid",
                "entity_table_name",
                "entity_record_oid",
                "share_type"
        );
    }

    /**
     * Rebuilds items through the Parcel constructor, which passes the parcel to SyncObject.
     */
    public static final Parcelable.Creator<CompassItem> CREATOR =
            new Parcelable.Creator<CompassItem>()
            {
                public CompassItem createFromParcel(Parcel p)
                {
                    return new CompassItem(p);
                }

                public CompassItem[] newArray(int size)
                {
                    return new CompassItem[size];
                }
            };

				   /*
				    * Parcelable implementation end
				    */
}
