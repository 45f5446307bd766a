/*
 * Flattens a JSON array of session records before handing it to the inherited streaming
 * deserializer. Each element's "activity" object loses its nested related-activity, policy and
 * subsession data and is rewrapped on its own, and the result is serialized back to text and
 * passed up. Parse failures are logged and reported as zero.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDeserializer extends StreamingJsonDeserializer
{
    private static final String TAG = SessionDeserializer.class.getSimpleName();

    public SessionDeserializer()
    {
        super("activities");
    }

    @Override
    public long deserializeAndSaveObjects(String jsonContent) throws SyncException, DatabaseException
    {
        try
        {
            // Any element that is not an object or lacks an "activity" object throws here, so one
            // bad element makes the whole batch return 0 instead of saving the rest.
            JSONArray activities = getStrippedArray(jsonContent);
            return super.deserializeAndSaveObjects(JSONArrayInstrumentation.toString(activities));
        }
        catch (JSONException e)
        {
            CCLogger.warn(TAG, "Unable to parse json from " + jsonContent);
            return 0;
        }
    }

    private JSONArray getStrippedArray(String jsonContent) throws JSONException
    {
        JSONArray activities = new JSONArray();
        JSONArray orig = new JSONArray(jsonContent);
        for (int i = 0; i < orig.length(); i++)
        {
            JSONObject activity = orig.getJSONObject(i);
            JSONObject activityData = activity.getJSONObject("activity");

            // strip off nested related, policy and subsession data
            if (activityData.has("oeg_related_activities"))
                activityData.remove("oeg_related_activities");

            if (activityData.has("entity_policies"))
                activityData.remove("entity_policies");

            if (activityData.has("parent_entity_policies"))
                activityData.remove("parent_entity_policies");

            if (activityData.has("subsessions"))
                activityData.remove("subsessions");

            // The fresh wrapper carries only "activity", so any other top-level keys of the
            // original element are dropped; activityData itself is the same object taken from
            // orig, edited in place.
            JSONObject strippedActivity = new JSONObject();
            strippedActivity.put("activity", activityData);
            activities.put(strippedActivity);
        }

        return activities;
    }
}
