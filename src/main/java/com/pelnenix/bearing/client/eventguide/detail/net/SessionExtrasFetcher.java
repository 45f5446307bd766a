/*
 * Requests extra details for one or more sessions from the hub and hands the parsed activity
 * objects to a delegate. The OIDs are joined into one query value of a GET URL, and the shared
 * HTTP client calls back asynchronously. A String body is parsed as a JSON array whose elements
 * each wrap an activity object. The delegate is held only weakly and looked up again in each
 * callback, and client errors are reported with a true flag and a null list.
 */
package com.pelnenix.bearing.client.eventguide.detail.net;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionExtrasFetcher {

    
    
    //----------------------------------------------------------------------------------------------
    //
    // Private Attributes
    //
    //----------------------------------------------------------------------------------------------

    private static final String TAG = SessionExtrasFetcher.class.getSimpleName();
    /**
     * Weak, so a pending request does not keep the delegate alive; get() returns null once it has
     * been collected.
     */
    private WeakReference<IUpdatesSessionExtras> delegateRef;
    
    
    
    //----------------------------------------------------------------------------------------------
    //
    // Constructor
    //
    //----------------------------------------------------------------------------------------------
    
    public SessionExtrasFetcher(IUpdatesSessionExtras delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }

    /**
     * Returns null both when no reference exists and when the delegate has been garbage collected,
     * so callers check before each use.
     */
    private IUpdatesSessionExtras getDelegate() {

        if (delegateRef == null)
            return null;

        return delegateRef.get();
    }
    
    
    
    //----------------------------------------------------------------------------------------------
    //
    // Public API
    //
    //----------------------------------------------------------------------------------------------

    public void fetchExtrasForOid(String sessionOid) {
        if (sessionOid == null)
            return;
        
        // create array with an object
        ArrayList<String> sessionOidArray = new ArrayList<>(1);
        sessionOidArray.add(sessionOid);
        
        fetchExtrasForOids(sessionOidArray);
    }
    
    public void fetchExtrasForOids(final List<String> oids) {
        
        // Null or empty lists return without any request and without notifying the delegate.
        if (oids == null || oids.size() == 0)
            return;
        
        final SessionExtrasFetcher thisRef = this;
        
        // fetch
        CompassHttpClient.getInstance().get(getUrlForOids(oids), new HttpClientResultCallback() {
            @Override public void didStartRequest() {}
            @Override public void didFinishWithError(HubError error) {
                CCLogger.warn(TAG, String.format("Error fetching session extras JSON: %s", error.getMessage()));
                
                // delegate failure
                if (thisRef.getDelegate() != null)
                    thisRef.getDelegate().finishedFetchingExtras(true, null);
            }

            // Only String bodies are parsed; any other body type ends the callback with no further
            // action.
            @Override public void didFinishRequest(int statusCode, HttpHeaders headers, Object body) {

                if (body instanceof String) {
                    
                    try {
                        // The top level must be an array; an object or malformed text throws
                        // JSONException, which is logged together with the raw body.
                        JSONArray json = new JSONArray((String) body);
                        thisRef.parseResults(json);
                    } catch (JSONException e) {
                        CCLogger.error(TAG, "parseResults", "failed to get JSONObject from result: " + body, e);
                    }
                }
            }
        });
    }
    
    
    
    //----------------------------------------------------------------------------------------------
    //
    // Misc
    //
    //----------------------------------------------------------------------------------------------
    
    protected String getUrlForOids(List<String> oids) {
        
        // build base URL
        CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ACTIVITIY_FETCH_EXTRAS);
        
        // add the oids as query parameter to the base URL and return its String representation
        uriBuilder.appendQueryParameter("activity_oids",
                StringUtility.componentsJoinedByString(oids, ","));
        
        // For OIDs a and b, the activity_oids parameter carries the single value a,b.
        return uriBuilder.build().toString();
    }
    
    /**
     * Each array element should be an object with an activity key. For three wrappers where the
     * second lacks activity, org.json's getJSONObject throws, the error is logged, and the
     * delegate receives a list of two.
     */
    protected void parseResults(JSONArray response) {
        
        ArrayList<JSONObject> jsonObjects = new ArrayList<>(response.length());

        for (int i = 0; i < response.length(); i++) {
            
            JSONObject activityJSON = null;
            
            try {
                
                JSONObject wrapperObject = response.getJSONObject(i);
                
                if (wrapperObject != null && wrapperObject.getJSONObject("activity") != null)
                    activityJSON = wrapperObject.getJSONObject("activity");
                    
            } catch (JSONException e) {
                CCLogger.error(TAG, "parseResults", "failed to get JSONObject", e);
            }
            
            // Failed elements are skipped, so the result keeps the order of the successful entries
            // but may be shorter than the response; an empty array yields an empty list, not null.
            if (activityJSON != null)
                jsonObjects.add(activityJSON);
        }
        
        // The false flag marks success, unlike the true flag sent from didFinishWithError.
        if (getDelegate() != null)
            getDelegate().finishedFetchingExtras(false, jsonObjects);
            
    }
}
