/*
 * The lookup runs on a worker thread in doInBackground, and onPostExecute on the main thread
 * either reports that no geo map exists or stores the map's oid on the activity and opens it.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.os.AsyncTask;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Map;

import java.lang.ref.WeakReference;

/**
 * Finds the event's geo map off the main thread and has the MapDispatchActivity open it (nx://geoMap).
 */
class LoadMapTask extends AsyncTask<Void, Void, Map> {

    /**
     * Held weakly so a pending task does not keep a closed activity alive.
     */
    private final WeakReference<MapDispatchActivity> activityRef;

    LoadMapTask(MapDispatchActivity activity) {
        activityRef = new WeakReference<MapDispatchActivity>(activity);
    }

    @Override
    protected Map doInBackground(Void... voids) {
        return GeoMapFragment.findFirstGeoMap();
    }

    @Override
    protected void onPostExecute(Map map) {
        MapDispatchActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (map == null) {
            activity.dismissWithErrorMessage(activity.getString(R.string.map_not_found));
            return;
        }
        activity.oid = map.getOid();
        activity.openMap();
    }
}
