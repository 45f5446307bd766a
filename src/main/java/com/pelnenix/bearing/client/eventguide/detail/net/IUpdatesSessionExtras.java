package com.pelnenix.bearing.client.eventguide.detail.net;

import org.json.JSONObject;

import java.util.List;

/**
 * Told when {@link SessionExtrasFetcher} has fetched the extras of sessions from the server.
 */
public interface IUpdatesSessionExtras {

    /**
     * @param failed         true if the extras could not be fetched
     * @param activitiesJSON the "activity" objects of the answer, one per session (null when failed)
     */
    void finishedFetchingExtras(boolean failed, List<JSONObject> activitiesJSON);
}
