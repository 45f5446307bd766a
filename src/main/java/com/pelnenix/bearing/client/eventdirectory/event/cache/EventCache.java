package com.pelnenix.bearing.client.eventdirectory.event.cache;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events being downloaded, by oid: their JSON with the download state in "flag"
 * ("queued", "downloading", "pausedDownload"), kept in the app settings so that it outlives the app.
 */
public class EventCache extends ADataModelCache<JSONObject> {
    private static final String TAG = EventCache.class.getSimpleName();

    private static EventCache instance;

    private EventCache() {
        super();
    }

    public static synchronized EventCache getInstance() {
        if (instance == null) {
            instance = new EventCache();
        }
        return instance;
    }

    @Override
    protected String getCacheKey() {
        return "eventCache";
    }

    @Override
    protected DBContext.DBContextType getDBContext() {
        return DBContext.DBContextType.APP;
    }

    @Override
    protected JSONObject newCache() {
        return new JSONObject();
    }

    /**
     * Stores the event (by its "oid") with the given download state.
     */
    public synchronized void addEventToCache(JSONObject eventJSON, String flag) {
        String eventOid = eventJSON == null ? null : eventJSON.optString("oid", null);
        if (eventOid == null) {
            return;
        }
        try {
            JSONObject cached = new JSONObject(eventJSON.toString());
            cached.put("flag", flag);
            getCache().put(eventOid, cached);
            save();
        } catch (JSONException e) {
            CCLogger.error(TAG, "addEventToCache", "failed to cache event " + eventOid, e);
        }
    }

    /**
     * @return the cached JSON of the event, with its download state in "flag", or null
     */
    public synchronized JSONObject getCachedEvent(String eventOid) {
        return eventOid == null ? null : getCache().optJSONObject(eventOid);
    }

    public synchronized void removeEventFromCache(String eventOid) {
        if (eventOid != null && getCache().remove(eventOid) != null) {
            save();
        }
    }
}
