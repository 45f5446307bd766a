package com.pelnenix.bearing.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.analytics.facts.CCFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts: records of what the user did (directory, navigation, page and user actions), each stamped
 * with the analytics session it happened in and its time, and written to the log.
 */
public class CCAnalyticsExtentions {
    private static final String TAG = CCAnalyticsExtentions.class.getSimpleName();
    private static final String PREFERENCES = "cc_analytics";
    private static final String SESSION_ID = "session_id";

    /**
     * Builds the fact to track; called by {@link #trackFact(FactProvider)}, which absorbs its failures.
     */
    public interface FactProvider {
        CCFact provide();
    }

    private CCAnalyticsExtentions() {
    }

    /**
     * Tracks the fact the provider builds. Tracking never fails its caller: a fact that cannot be
     * built is dropped with a warning.
     */
    public static void trackFact(FactProvider provider) {
        CCFact fact;
        try {
            fact = provider.provide();
        } catch (RuntimeException e) {
            CCLogger.warn(TAG, "trackFact", "fact not tracked: " + e);
            return;
        }
        if (fact == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("fact", fact.getName());
            record.put("session_id", getSessionId(ApplicationDelegate.getContext()));
            record.put("tracked_at", System.currentTimeMillis());
            record.put("data", fact.toJSON());
            CCLogger.debug(TAG, record.toString());
        } catch (JSONException e) {
            CCLogger.warn(TAG, "trackFact", "fact not tracked: " + e);
        }
    }

    /**
     * Starts a new analytics session (e.g. when the user logs out): the facts tracked from now on
     * carry a new session id.
     */
    public static void regenerateSessionId(Context context) {
        if (context == null) {
            return;
        }
        preferences(context).edit().putString(SESSION_ID, UUID.randomUUID().toString()).apply();
    }

    private static String getSessionId(Context context) {
        if (context == null) {
            return null;
        }
        String sessionId = preferences(context).getString(SESSION_ID, null);
        if (sessionId == null) {
            regenerateSessionId(context);
            sessionId = preferences(context).getString(SESSION_ID, null);
        }
        return sessionId;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
