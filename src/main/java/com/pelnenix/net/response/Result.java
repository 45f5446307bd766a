package com.pelnenix.net.response;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the result of an API call
 */
public class Result {

    /**
     * Exactly one of json and array is non-null and isArray says which; the private constructors
     * are the only writers and enforce this.
     */
    private final boolean isArray;
    private final JSONObject json;
    private final JSONArray array;

    /**
     * Creates a Result from a JSON String
     * @param content JSON String content
     * @param contentType type of content
     * @return the Result
     * @throws ResultException if the content cannot be parsed
     */
    public static Result fromContent(String content, String contentType) throws ResultException {
        // Null or empty content yields null rather than an exception, so callers must handle a
        // null Result.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // HTML bodies are not parsed and also yield null.
        if (contentType != null && contentType.contains("text/html")) {
            return null;
        }

        try {
            // Only a first character of "[" selects the array path; anything else is parsed as an
            // object.
            return content.startsWith("[") ?
                    new Result(new JSONArray(content)) :
                    new Result(new JSONObject(content));
        } catch (Exception ex) {
            // Any parse failure surfaces as a ResultException.
            throw new ResultException(ex);
        }
    }

    private Result(final JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("json object cannot be null");
        }

        this.isArray = false;
        this.json = json;
        this.array = null;
    }

    private Result(final JSONArray array) {
        if (array == null) {
            throw new IllegalArgumentException("json object cannot be null");
        }

        this.isArray = true;
        this.json = null;
        this.array = array;
    }

    @Override
    public int hashCode() {
        // Delegates to the same member equals compares, keeping hashCode consistent with equals.
        return isArray ? array.hashCode() : json.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Result)) {
            return false;
        }
        Result other = (Result) object;
        return isArray ? array.equals(other.array) : json.equals(other.json);
    }

    @Override
    public String toString() {
        // Error is swallowed in case we get a JSONArray stuffed in a JSONObject somehow
        try {
            return isArray ? JSONArrayInstrumentation.toString(array, 2) : JSONObjectInstrumentation.toString(json, 2);
        } catch (Exception ex) {
            return isArray ? JSONArrayInstrumentation.toString(array) : JSONObjectInstrumentation.toString(json);
        }
    }

    /**
     * Gets the content object, either a JSONObject or a JSONArray
     */
    public Object getObject() {
        if (array != null) {
            return array;
        } else {
            return json;
        }
    }
}
