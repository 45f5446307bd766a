package com.pelnenix.util.analytics;

import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TrackedParameterMap class is a HashMap from TrackedParameterType to Object that holds parameters used for tracking events in analytics.
 */
public class TrackedParameterMap extends HashMap<TrackedParameterType, Object> {

    private static final String TAG = TrackedParameterMap.class.getSimpleName();

    /**
     * This method is our override of put that only allows non-null input parameters.
     * @param key a TrackedParameterType representing what type the value is
     * @param value an Object containing the data for this parameter.
     * @return the previous value of the HashMap for that key, if it existed. Otherwise, null.
     */
    @Override
    public Object put(TrackedParameterType key, Object value) {
        if (key == null || value == null) {
            return null;
        }

        return super.put(key, value);
    }

    /**
     * This method converts our TrackedParameterType, Object map into a JSONObject for consumption by metrics.
     * @return a JSONObject holding the data for tracked event parameters
     */
    public JSONObject toJSON() {
        if (isEmpty()) return null;

        JSONObject results = null;

        try {
            Set<TrackedParameterType> keys = this.keySet();
            results = new JSONObject();

            for (TrackedParameterType key : keys) {
                String keyStr = key.toString();

                Object value = this.get(key);

                if (value == null) continue;

                if (value instanceof List) {
                    results.put(keyStr, new JSONArray((List) value));
                } else {
                    results.put(keyStr, value);
                }
            }

        } catch (Exception ex) {
            CCLogger.error(TAG, "toJSON", String.format("Error converting parameters to metrics JSON. params = %s. Error message = %s", this, ex.getLocalizedMessage()), ex);
        }

        return results;
    }
}
