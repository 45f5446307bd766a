/*
 * Reads a map oid or location oids from the intent's extras or URL query, resolves them to a
 * stored Map and shows a GeoMapFragment or CustomMapFragment for its type. onCreate runs
 * parseParameters first, because openMap reads the oid and locationOids fields it fills. A geo-map
 * host in the intent data skips that lookup and starts LoadMapTask instead. Each lookup failure
 * shows a toast and finishes the activity.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;

import java.util.Hashtable;

/**
 * Loads the appropriate map fragment
 */
public class MapDispatchActivity extends GuideActivity {
    private static final String TAG = MapDispatchActivity.class.getSimpleName();
    static final Map.MapType DEFAULT_MODE = Map.MapType.GEO;
    /**
     * Filled from either a string array or a single string extra; null when the key is absent.
     */
    String[] locationOids;
    /**
     * Set from extras or the query; openMap replaces a null value with the map oid of the first
     * location.
     */
    String oid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseParameters();
        if (getIntent().getData() != null &&
                getString(R.string.cc_data_host_geo_map).equals(getIntent().getData().getHost())) {
            openGeoMap();
        } else {
            openMap();
        }
    }

    private void openGeoMap() {
        new LoadMapTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void openMap() {
        Map map;
        try {
            // An explicit oid wins over locationOids, and only the first location is used: for
            // ["L1","L2"] the map of L1 opens.
            if (null == oid) {
                if (null == locationOids) {
                    throw new NoLocationException(null);
                }
                map = getMapForLocation(locationOids[0]);
                oid = map.getOid();
            } else {
                map = getMapForOid(oid);
            }
        } catch (NoLocationException e) {
            CCLogger.error(TAG, "onCreate", e.getMessage());
            dismissWithErrorMessage(getString(R.string.no_locations_no_map));
            return;
        } catch (NoMapException e) {
            CCLogger.error(TAG, "onCreate", e.getMessage());
            dismissWithErrorMessage(getString(R.string.map_not_found));
            return;
        }
        final Bundle args = getIntent().getExtras();
        // Writes the resolved oid back so the fragment receives it even when only location oids
        // were supplied.
        args.putString("oid", oid);
        final Map.MapType type = map.getType();
        // Any type other than IMAGE or GEO ends here, so along this path the fragment choice below
        // only sees those two.
        if (type != Map.MapType.IMAGE && type != Map.MapType.GEO) {
            dismissWithErrorMessage(getString(R.string.map_not_found));
            return;
        }
        navigateWithoutBackstack(getSupportFragmentManager(), args, type);
    }

    protected void navigateWithoutBackstack(final FragmentManager fragmentManager, final Bundle args, final Map.MapType mode) {
        fragmentManager.popBackStack();
        Map.MapType mapMode = mode;
        // A null type falls back to DEFAULT_MODE, which is GEO.
        if (null == mode) {
            mapMode = DEFAULT_MODE;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment;
        if (Map.MapType.GEO == mapMode) {
            fragment = new GeoMapFragment();
        } else {
            fragment = new CustomMapFragment();
        }
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment, "centerFragment");
        transaction.commit();
    }

    public static Map getMapForOid(String oid) throws NoMapException {
        Map map = Map.findFirstByOid(Map.class, oid);
        if (map == null) {
            throw new NoMapException(oid);
        }
        return map;
    }

    public static Map getMapForLocation(String locationOid) throws NoLocationException, NoMapException {
        Location location = Location.findFirstByOid(Location.class, locationOid);
        if (location == null) {
            throw new NoLocationException(locationOid);
        }
        // A location whose map oid has no stored Map raises NoMapException rather than
        // NoLocationException.
        return getMapForOid(location.getMapOid());
    }

    static class NoLocationException extends Exception {
        /**
         * openMap passes null when no location oids exist, giving the message "oid = null".
         */
        NoLocationException(String oid) {
            super(String.format("No location with oid = %s found", oid));
        }
    }

    static class NoMapException extends Exception {
        NoMapException(String oid) {
            super(String.format("No map with oid = %s found", oid));
        }
    }

    protected void parseParameters() {
        getIntent().putExtras(new Bundle()); // a link from outside the app may carry no extras: it has none then, not null
        Bundle bundles = getIntent().getExtras();
        // parse from url
        if (TextUtils.isEmpty(bundles.getString("oid"))) {
            Hashtable<String, String> queryParameters = NavigatorUrl.parseQueryParameters(getIntent().getDataString());
            for (String key : queryParameters.keySet()) {
                bundles.putString(key, queryParameters.get(key));
            }
        }

        if (bundles.containsKey("locationOids")) {
            locationOids = bundles.getStringArray("locationOids");
            // Bundle.getStringArray returns null when the value is a plain string, as with a query
            // like locationOids=L1; that string is wrapped into a one-element array.
            if (locationOids == null) {
                locationOids = new String[]{bundles.getString("locationOids")};
            }
        }
        oid = bundles.getString("oid");
    }

    protected void dismissWithErrorMessage(final String errorMessage) {
        final String tag = "onCreate " + errorMessage;
        CCLogger.error(TAG, tag);
        // Shows the message near the top of the screen, 20 pixels down, before finish closes the
        // activity.
        Toast toast = Toast.makeText(MapDispatchActivity.this, errorMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
        finish();
    }
}
