/*
 * Fills the inherited urlMap with host values read from an environment JSON object, one entry per
 * placeholder token such as <hub>, each looked up under the key that getJsonKey returns for that
 * token.
 */
package com.pelnenix.bearing.client.global.service;

import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host provider used for getting host values from environment JSON downloaded at start
 * up of app.
 *
 */
public class DynamicHostProvider extends HostProvider {
    private static final String TAG = DynamicHostProvider.class.getSimpleName();

    public DynamicHostProvider(JSONObject envJson) {
        super();
        // getString throws when a key is absent, so the first missing key ends the sequence:
        // entries put before it stay in urlMap, while later ones, including <globaleventsearch>,
        // are never added.
        try {
            urlMap.put("<hub>", envJson.getString(getJsonKey("<hub>")));
            urlMap.put("<v3>", envJson.getString(getJsonKey("<v3>")));
            urlMap.put("<accounts>", envJson.getString(getJsonKey("<accounts>")));
            urlMap.put("<directory>", envJson.getString(getJsonKey("<directory>")));
            urlMap.put("<chat>", envJson.getString(getJsonKey("<chat>")));
            urlMap.put("<svc>", envJson.getString(getJsonKey("<svc>")));
            urlMap.put("<oeg>", envJson.getString(getJsonKey("<oeg>")));
            urlMap.put("<attendeedirectory>", envJson.getString(getJsonKey("<attendeedirectory>")));
            urlMap.put("<profile>", envJson.getString(getJsonKey("<profile>")));
            urlMap.put("<login>", envJson.getString(getJsonKey("<login>")));
            urlMap.put("<questions>", envJson.getString(getJsonKey("<questions>")));
            urlMap.put("<polling>", envJson.getString(getJsonKey("<polling>")));
            urlMap.put("<click>", envJson.getString(getJsonKey("<click>")));
            urlMap.put("<versions>", envJson.getString(getJsonKey("<versions>")));
            urlMap.put("<analytics>", envJson.getString(getJsonKey("<analytics>")));
            urlMap.put("<game>", envJson.getString(getJsonKey("<game>")));
            // If no global event search url is present, fall back to the directory url.
            urlMap.put("<globaleventsearch>", envJson.optString(getJsonKey("<globaleventsearch>"), urlMap.get("<directory>")));
        } catch (JSONException e) {
            // The exception is only logged and not rethrown, so construction completes even when
            // the map is only partly filled.
            CCLogger.error(TAG, "DynamicHostProvider", "Error parsing Json", e);
        }
    }
}
