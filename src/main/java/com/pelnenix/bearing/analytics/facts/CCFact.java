package com.pelnenix.bearing.analytics.facts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fact to track (see {@link com.pelnenix.bearing.analytics.CCAnalyticsExtentions#trackFact}):
 * its name and its data.
 */
public abstract class CCFact {

    public abstract String getName();

    public abstract JSONObject toJSON() throws JSONException;
}
