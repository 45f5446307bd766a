package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialWallItem
{
    private static final String TAG = SocialWallItem.class.getSimpleName();

    /**
     * Keyed by the column names oid, verb, published, actor and object; getContentValues returns
     * this same instance, so a caller's changes show here too.
     */
    private ContentValues contentValues;

    public SocialWallItem()
    {
        contentValues = new ContentValues();
    }

    public SocialWallItem(JSONObject jsonObject)
    {
        this();
        initFromJSON(jsonObject);
    }

    private void initFromJSON(JSONObject jsonObject)
    {
        try
        {
            // A missing "id" throws at once and leaves the values empty; a later failure, such as
            // an "actor" that is not an object, keeps the fields already set.
            setOid(jsonObject.getString("id"));
            setVerb(jsonObject.optString("verb"));
            setPublished(DateUtility.stringToDate(jsonObject.optString("published")));

            JSONObject temp;
            // Nested actor and object JSON are kept as serialized strings rather than split into
            // separate columns.
            if (jsonObject.has("actor"))
            {
                temp = jsonObject.getJSONObject("actor");
                setActor(JSONObjectInstrumentation.toString(temp));
            }

            if (jsonObject.has("object"))
            {
                temp = jsonObject.getJSONObject("object");
                setObject(JSONObjectInstrumentation.toString(temp));
            }
        }
        catch (JSONException e)
        {
            CCLogger.warn(TAG, "initFromJSON", "Unable to parse item " + jsonObject);
        }
    }

    public void setOid(String value)
    {
        contentValues.put("oid", value);
    }
    public String getOid()
    {
        return contentValues.getAsString("oid");
    }

    public void setVerb(String value)
    {
        contentValues.put("verb", value);
    }
    public void setPublished(Date value)
    {
        putUTC("published", value);
    }
    public void setActor(String value)
    {
        contentValues.put("actor", value);
    }
    public void setObject(String value)
    {
        contentValues.put("object", value);
    }

    /**
     * A null date is stored as an explicit SQL null so the column is cleared rather than omitted;
     * other dates are formatted for the database in UTC.
     */
    public void putUTC(String key, Date date)
    {
        if (date != null)
        {
            String utcFormatted = SyncDateHelper.formatForDB(date, DateFormatterConstants.UTC_TZ);
            contentValues.put(key, utcFormatted);
        }
        else
        {
            contentValues.putNull(key);
        }
    }

    public ContentValues getContentValues()
    {
        return contentValues;
    }

    public static class SocialWallItemObject
    {
        private JSONObject obj;

        public SocialWallItemObject(String jsonString)
        {
            // treat a null string as empty
            jsonString = jsonString == null ? "" : jsonString;

            // Parsing "" throws JSONException in org.json, so a null input ends in the
            // blank-object branch below.
            try
            {
                obj = new JSONObject(jsonString);
            }
            catch (JSONException e)
            {
                // a null obj is going to cause all kinds of problems, so we insert a blank object.
                obj = new JSONObject();
            }
        }

        public FeedItem.ObjectType getObjectType()
        {
            return FeedItem.ObjectType.fromName(obj.optString("objectType", ""));
        }

        public String getImageUrl()
        {
            return obj.optString("image", "");
        }

        public String getThumbnailLowRes()
        {
            // Both thumbnail getters return "" when the thumbnails object or its size key is
            // absent.
            JSONObject thumbnails = obj.optJSONObject("thumbnails");
            if (thumbnails != null)
            {
                return thumbnails.optString("lowres", "");
            }
            return "";
        }

        public String getThumbnailHighRes()
        {
            JSONObject thumbnails = obj.optJSONObject("thumbnails");
            if (thumbnails != null)
            {
                return thumbnails.optString("highres", "");
            }
            return "";
        }

        public String getText()
        {
            return obj.optString("content", "");
        }

        public String getLink()
        {
            return obj.optString("link", "");
        }
    }
}
