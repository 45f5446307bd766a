// Stand-in for com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation (New Relic android-agent,
// not served here): JSONObject.toString, without tracing.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    public static String toString(JSONObject jsonObject, int indentFactor) throws JSONException {
        return jsonObject.toString(indentFactor);
    }
}
