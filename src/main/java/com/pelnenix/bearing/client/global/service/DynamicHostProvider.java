package com.pelnenix.bearing.client.global.service;

import org.json.JSONObject;

/**
 * Host provider used for getting host values from environment JSON downloaded at start
 * up of app.
 *
 */
public class DynamicHostProvider extends HostProvider {
    public DynamicHostProvider(JSONObject envJson) {
        super();
        // a key missing from the JSON leaves only its own host unmapped (its URLs keep their template)
        urlMap.put("<hub>", envJson.optString(getJsonKey("<hub>")));
        urlMap.put("<v3>", envJson.optString(getJsonKey("<v3>")));
        urlMap.put("<accounts>", envJson.optString(getJsonKey("<accounts>")));
        urlMap.put("<directory>", envJson.optString(getJsonKey("<directory>")));
        urlMap.put("<chat>", envJson.optString(getJsonKey("<chat>")));
        urlMap.put("<svc>", envJson.optString(getJsonKey("<svc>")));
        urlMap.put("<oeg>", envJson.optString(getJsonKey("<oeg>")));
        urlMap.put("<attendeedirectory>", envJson.optString(getJsonKey("<attendeedirectory>")));
        urlMap.put("<profile>", envJson.optString(getJsonKey("<profile>")));
        urlMap.put("<login>", envJson.optString(getJsonKey("<login>")));
        urlMap.put("<questions>", envJson.optString(getJsonKey("<questions>")));
        urlMap.put("<polling>", envJson.optString(getJsonKey("<polling>")));
        urlMap.put("<click>", envJson.optString(getJsonKey("<click>")));
        urlMap.put("<versions>", envJson.optString(getJsonKey("<versions>")));
        urlMap.put("<analytics>", envJson.optString(getJsonKey("<analytics>")));
        urlMap.put("<game>", envJson.optString(getJsonKey("<game>")));
        // If no global event search url is present, fall back to the directory url.
        urlMap.put("<globaleventsearch>", envJson.optString(getJsonKey("<globaleventsearch>"), urlMap.get("<directory>")));
    }
}
