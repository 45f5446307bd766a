/*
 * Converts Android ContentValues into an org.json JSONObject, and compares two JSONObjects by
 * content. For the comparison, each object is re-serialized and parsed into a Jackson tree, so key
 * order in the text does not affect the result.
 */
package com.pelnenix.util;

import android.content.ContentValues;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONHelper
{
    private static final String TAG = JSONHelper.class.getSimpleName();

    public static JSONObject contentValueToJSONObject(ContentValues contentValues){

        // Null input gives null rather than an empty object.
        if(null == contentValues){
            return null;
        }

        JSONObject rslt = new JSONObject();
        Set<Entry<String, Object>>    entries = contentValues.valueSet();
        Iterator<Entry<String, Object>> eIt = entries.iterator();
        while(eIt.hasNext())
        {
            Entry<String, Object> currentEntry = eIt.next();
            try {
                // org.json's put with a null value removes the key, so null-valued entries are
                // absent from the result; an entry that put rejects is logged and skipped while
                // the others are still copied.
                rslt.put(currentEntry.getKey(), currentEntry.getValue() );
            } catch (JSONException e) {
                CCLogger.error(String.format("%s:contentValueToJSONObject failed to parse entry value. %s", JSONHelper.class.getSimpleName(), e));
            }
        }
        return rslt;
    }

    public static boolean jsonEquals(JSONObject payload1, JSONObject payload2) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String payload1String = payload1 instanceof JSONObject ? JSONObjectInstrumentation.toString(payload1) : payload1.toString();
            String payload2String = payload2 instanceof JSONObject ? JSONObjectInstrumentation.toString(payload2) : payload2.toString();
            // Jackson tree equality compares object fields by name regardless of order; a parse
            // failure is logged and reported as not equal.
            return mapper.readTree(payload1String).equals(mapper.readTree(payload2String));
        } catch (IOException ex) {
            CCLogger.error(TAG, "jsonEqual", "failed to parse json ", ex);
            return false;
        }
    }
}
