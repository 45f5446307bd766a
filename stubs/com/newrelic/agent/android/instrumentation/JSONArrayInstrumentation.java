// Stand-in for com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation (New Relic android-agent,
// not served here): JSONArray.toString, without tracing.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static String toString(JSONArray jsonArray) {
        return jsonArray.toString();
    }

    public static String toString(JSONArray jsonArray, int indentFactor) throws JSONException {
        return jsonArray.toString(indentFactor);
    }
}
