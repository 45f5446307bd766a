package com.pelnenix.bearing.client.eventguide.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.RotationState;
import com.pelnenix.bearing.client.maps.model.MapMarkerManager;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.MapSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the map screens: the map named by the "oid" argument, its settings, the locations asked for
 * ("locationOids" argument) and the MapMarkerManager that finds the locations to put markers on. The
 * markers found are handed to this fragment once its map view has its map, as the map comes
 * asynchronously and markers found before would have nowhere to go.
 */
public abstract class BaseMapFragment extends Fragment implements MapMarkerManager.MapMarkerManagerDelegate {

    /**
     * Whether the screen was turned since the fragment was first created
     */
    protected RotationState rotationState;

    /**
     * Location whose popup was open when the state was saved, to open again
     */
    protected String popupLocationOid;

    /**
     * The search the markers were found by, null when none
     */
    protected String submittedSearchString;

    private MapMarkerManager mapMarkerManager;
    private Map theMap;
    private java.util.Map<String, Object> mapSettings;

    /**
     * The delegate of the marker manager (which holds it weakly): passes the markers on once the map is ready
     */
    private final MapMarkerManager.MapMarkerManagerDelegate markerDelegate = new MapMarkerManager.MapMarkerManagerDelegate() {
        @Override
        public void removeAllMarkers() {
            whenMapReady(new Runnable() {
                @Override
                public void run() {
                    BaseMapFragment.this.removeAllMarkers();
                }
            });
        }

        @Override
        public void onNoResultsForSearch() {
            if (isAdded()) {
                BaseMapFragment.this.onNoResultsForSearch();
            }
        }

        @Override
        public void onNoMoreResults(final boolean reload) {
            whenMapReady(new Runnable() {
                @Override
                public void run() {
                    BaseMapFragment.this.onNoMoreResults(reload);
                }
            });
        }

        @Override
        public void showMarkersAtLocations(final LocationWrapperFactory.BaseLocation... baseLocations) {
            whenMapReady(new Runnable() {
                @Override
                public void run() {
                    BaseMapFragment.this.showMarkersAtLocations(baseLocations);
                }
            });
        }

        @Override
        public void clearSearch(View view) {
            BaseMapFragment.this.clearSearch(view);
        }
    };

    /**
     * @return the layout the fragment shows
     */
    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        RotationState savedRotationState = savedState != null ? (RotationState) savedState.getParcelable("rotationState") : null;
        if (savedRotationState != null) {
            rotationState = savedRotationState;
            rotationState.onCreateFromParcel(getResources().getConfiguration());
        } else {
            rotationState = new RotationState(getResources().getConfiguration());
        }

        if (savedState != null) {
            submittedSearchString = savedState.getString("search");
            popupLocationOid = savedState.getString("popup_location");
            MapMarkerManager savedManager = savedState.getParcelable("mapMarkerManager");
            if (savedManager != null) {
                savedManager.setDelegate(markerDelegate);
                mapMarkerManager = savedManager;
            }
        } else if (getArguments() != null) {
            submittedSearchString = getArguments().getString("search");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the marker filter buttons of the footer
        if (getTheMap() != null) {
            getMapMarkerManager().initViews(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("rotationState", rotationState);
        if (!TextUtils.isEmpty(submittedSearchString)) {
            outState.putString("search", submittedSearchString);
        }
        if (mapMarkerManager != null) {
            outState.putParcelable("mapMarkerManager", mapMarkerManager);
        }
    }

    /**
     * Leaves the map screen as the back button would
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public String getMapOid() {
        return getArguments() != null ? getArguments().getString("oid") : null;
    }

    /**
     * @return the map shown, null if there is none with the oid
     */
    public Map getTheMap() {
        if (theMap == null) {
            String oid = getMapOid();
            if (!TextUtils.isEmpty(oid)) {
                theMap = SyncObject.findFirstByOid(Map.class, oid);
            }
        }
        return theMap;
    }

    /**
     * @return the settings of the map by name (map.width, map.minZoom, map.coverage.center.latitude ...)
     */
    public java.util.Map<String, Object> getMapSettings() {
        if (mapSettings == null) {
            java.util.Map<String, Object> settings = new HashMap<String, Object>();
            Map map = getTheMap();
            if (map != null) {
                List<MapSetting> rows = SyncObject.findByCriteria(MapSetting.class, "map_oid = ?", new String[]{map.getOid()});
                for (MapSetting setting : rows) {
                    settings.put(setting.getAsString("name"), setting.getValue());
                }
            }
            mapSettings = settings;
        }
        return mapSettings;
    }

    /**
     * @return the locations the map was opened for (an array, a list or a comma separated string of oids)
     */
    public List<String> getPrimaryLocationOids() {
        ArrayList<String> oids = new ArrayList<String>();
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.containsKey("locationOids")) {
            return oids;
        }
        Object value = arguments.get("locationOids");
        if (value instanceof String[]) {
            oids.addAll(Arrays.asList((String[]) value));
        } else if (value instanceof List) {
            for (Object oid : (List<?>) value) {
                oids.add(String.valueOf(oid));
            }
        } else if (value instanceof String) {
            for (String oid : ((String) value).split(",")) {
                if (!TextUtils.isEmpty(oid.trim())) {
                    oids.add(oid.trim());
                }
            }
        }
        return oids;
    }

    protected boolean isSearchingOrHasSpecifiedLocation() {
        return !TextUtils.isEmpty(submittedSearchString) || !getPrimaryLocationOids().isEmpty();
    }

    public MapMarkerManager getMapMarkerManager() {
        if (mapMarkerManager == null) {
            mapMarkerManager = new MapMarkerManager(getTheMap(), markerDelegate);
        }
        return mapMarkerManager;
    }

    /**
     * Runs the action once the map view of the layout has its map (in the order asked), at once if the
     * layout has no map view
     */
    private void whenMapReady(final Runnable action) {
        View view = getView();
        View mapView = view != null ? view.findViewById(R.id.map) : null;
        if (mapView instanceof MapView) {
            ((MapView) mapView).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (isAdded()) {
                        action.run();
                    }
                }
            });
        } else if (isAdded()) {
            action.run();
        }
    }

    /**
     * Finds the markers for the search ("search", a text) or the locations ("locationOids", a list of oids)
     * in the parameters
     *
     * @return false if the parameters ask for neither
     */
    protected boolean doSearch(Bundle params) {
        if (params == null) {
            return false;
        }
        String search = params.getString("search");
        if (!TextUtils.isEmpty(search)) {
            submittedSearchString = search;
            getMapMarkerManager().searchForMarkers(search);
            return true;
        }
        List<String> locationOids = params.getStringArrayList("locationOids");
        if (locationOids != null && !locationOids.isEmpty()) {
            getMapMarkerManager().searchForMarkers(locationOids.toArray());
            return true;
        }
        return false;
    }

    /**
     * A marker filter button was chosen: the search is over
     */
    @Override
    public void clearSearch(View view) {
        submittedSearchString = null;
    }
}
