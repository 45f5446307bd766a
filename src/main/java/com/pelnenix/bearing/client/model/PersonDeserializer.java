/*
 * Rewrites the "people" sync payload before the streaming base class parses and saves it. Each
 * element is rebuilt as {"person": {...}} with any "presenting_activities" key removed. JSON that
 * cannot be parsed or reshaped is logged and counted as zero saved objects.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncException;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDeserializer extends StreamingJsonDeserializer {

    private static final String TAG = PersonDeserializer.class.getSimpleName();

    public PersonDeserializer() {
        super("people");
    }

    @Override
    public long deserializeAndSaveObjects(String json) throws SyncException, DatabaseException {
        try {
            // Turning the stripped array back into a string keeps the shape the base class
            // expects.
            json = getStrippedArray(json).toString();
        } catch (JSONException e) {
            CCLogger.warn(TAG, "Unable to parse json from " + json);
            return 0;
        }

        return super.deserializeAndSaveObjects(json);
    }

    private JSONArray getStrippedArray(String json) throws JSONException {
        JSONArray strippedArray = new JSONArray();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Keys beside "person" are dropped; an element without a "person" object throws
            // JSONException, so the whole batch returns 0.
            JSONObject person = array.getJSONObject(i).getJSONObject("person");
            if (person.has("presenting_activities")) {
                person.remove("presenting_activities");
            }
            JSONObject objectToAdd = new JSONObject();
            objectToAdd.put("person", person);
            strippedArray.put(objectToAdd);
        }
        return strippedArray;
    }

}
