/*
 * Hosts a Google Maps MapView inside a map fragment, forwarding the fragment lifecycle to the view
 * and requesting the GoogleMap asynchronously once Play Services is confirmed. When the map
 * arrives, setupGoogleMap positions the camera from a restored or configured position, creates the
 * MapOverlay that links each Marker to its location, and installs the info window and camera
 * listeners. Markers come in through showMarkersAtLocations and are reloaded either by a search or
 * by the marker manager. The oid of the location whose popup is open is captured on pause and
 * saved with the instance state. When a matching marker is re-added, its info window is reopened,
 * with polling until the map has loaded.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.popup.PopupHelper;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Base fragment for use wherever Google Maps API v2 is used.
 */
public abstract class BaseExtendedMapFragment
        extends BaseMapFragment
        implements CCMapConstants, ManagedPermissionActivity, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {


    /**
     * Created lazily by getInitializer with the flag true and reused by every lifecycle method
     * that checks Play Services or configures the map.
     */
    private GoogleMapInitializer initializer;


    /**
     * Handler for giving a callout enough time to load
     */
    Handler handler = new Handler();
    /**
     * Single polling task for showCurrentCalloutInfoWindow, built on first need and then reposted
     * on handler until the map reports loaded.
     */
    private Runnable mapLoadedCheck;

    /**
     * Kept current by the camera change listener, written to the instance state on save, read back
     * in onCreate, and applied in setupGoogleMap.
     */
    protected CameraPosition cameraPosition;
    private MapView mapView;

    private GoogleMap extendedMap;
    /**
     * Set only by onMapLoaded and reset to false in setupGoogleMap, so callout display waits for
     * the tiles of the current map.
     */
    private boolean isMapLoaded;
    protected MapOverlay itemizedOverlay;
    /**
     * Records whether the Play Services check passed in onViewCreated, so onResume can retry map
     * setup if it failed.
     */
    private boolean playServicesAvailable;

    public GoogleMapInitializer getInitializer() {
        if (initializer == null) {
            initializer = new GoogleMapInitializer(true);
        }
        return initializer;
    }

    public GoogleMap getExtendedMap() {
        return extendedMap;
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Restores the camera saved under the same key by onSaveInstanceState, so setupGoogleMap
        // keeps it instead of using the configured default.
        if (savedState != null && savedState.containsKey("CameraPosition")) {
            cameraPosition = savedState.getParcelable("CameraPosition");
        }
    }


    /* Life Cycle */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find and cache the map view
        mapView = view.findViewById(R.id.map);

        GoogleMapInitializer initializer = getInitializer();

        // The check result is stored in playServicesAvailable and also decides whether the map is
        // started now; cancelling the dialog leaves the fragment through onBackPressed.
        if (playServicesAvailable = initializer.checkAndShowPlayServicesDialog(getActivity(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onBackPressed();
            }
        })) {
            if (mapView != null) {
                // The MapView gets a null bundle; the camera is restored through cameraPosition
                // instead, and onMapReady receives the map later.
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }

            // Reload any markers on the map
            if (getTheMap() != null) {
                // On a first display with no rotation, no search or specified location, no pending
                // popup and an overlap ratio above 0.5, the footer location control is clicked
                // instead of reloading markers.
                if (rotationState != null && !rotationState.hasRotated() && !isSearchingOrHasSpecifiedLocation()
                        && TextUtils.isEmpty(popupLocationOid) && isOverlapRatioLargerThenThreshold()) {
                    View markerLocationsFooterLayout = view.findViewById(R.id.cc_event_map_footer_location);
                    markerLocationsFooterLayout.performClick();
                    return;
                }

                // A submitted search is sent as "search"; otherwise the primary location oids are
                // sent, which must be an ArrayList at runtime for the cast to succeed.
                Bundle extras = new Bundle();
                if (!TextUtils.isEmpty(submittedSearchString)) {
                    extras.putString("search", submittedSearchString);
                } else {
                    extras.putStringArrayList("locationOids", (ArrayList<String>) getPrimaryLocationOids());
                }
                reloadMarkers(extras);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        logMetricPageViewed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // This means that the map was unavailable at Create (initialization of
        // dialog), Let's load
        if (!playServicesAvailable) {
            GoogleMapInitializer initializer = getInitializer();
            if (initializer.playServicesAvailable(getActivity())) {
                super.onResume();
                playServicesAvailable = true;

                // Reload any markers on the map
                if (getTheMap() != null) {
                    Bundle extras = new Bundle();
                    if (!TextUtils.isEmpty(submittedSearchString)) {
                        extras.putString("search", submittedSearchString);
                    }
                    extras.putStringArrayList("locationOids", (ArrayList<String>) getPrimaryLocationOids());
                    reloadMarkers(extras);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Scans every overlay marker for an open info window so its location can be reopened after
        // the view returns; if several were open, the last one scanned wins.
        if (getExtendedMap() != null && itemizedOverlay != null) {
            // Set popup location oid if it is currently shown
            for (Marker marker : itemizedOverlay.getMarkers()) {
                if (marker.isInfoWindowShown()) {
                    popupLocationOid = itemizedOverlay.getLocationForMarker(marker).getLocationOid();
                    // TODO if/when we allow multiple info open at once, revisit
                    // setting only 1
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);

        if (getExtendedMap() != null && itemizedOverlay != null) {
            // The camera and popup oid are saved only when a map and overlay exist, that is after
            // onMapReady has run.
            outState.putParcelable("CameraPosition", cameraPosition);

            if (!TextUtils.isEmpty(popupLocationOid)) {
                outState.putString("popup_location", popupLocationOid);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getExtendedMap() != null) {
            // TODO If we clear the map, listeners won't be fired off. Research
            //      in the future for MapObject specific listeners.
            // clear the map
            getExtendedMap().clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Compares the "map.areaMarkerOverlapRatio" setting strictly against 0.5, and a missing or
     * empty value counts as "0": "0.6" gives true, while "0.5" and an empty value give false.
     */
    private boolean isOverlapRatioLargerThenThreshold() {
        String areaMarkerOverlapRatio = (String) getMapSettings().get("map.areaMarkerOverlapRatio");
        if (TextUtils.isEmpty(areaMarkerOverlapRatio))
            areaMarkerOverlapRatio = "0";
        return Float.parseFloat(areaMarkerOverlapRatio) > 0.5f;
    }

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for getExtendedMap before setupGoogleMap, which reads it from there and
        // returns early on null.
        extendedMap = googleMap;
        setupGoogleMap();
    }

    @Override
    public void onNoMoreResults(boolean statisticsQuery) {
        // Once results stop arriving, the pending callout's marker should exist, so its info
        // window is shown now.
        showCurrentCalloutInfoWindow();

        //TODO Do we lose the callout if the data changes at all?
    }

    @Override
    public void onNoResultsForSearch() {
        // Update the list and any controls to reflect that no results were found for a user initiated search
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(getActivity(), R.string.search_returned_no_results, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void removeAllMarkers() {
        clearGoogleMapMarkers();
    }

    @Override
    public void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... locations) {
        addMarkers(locations);
    }

    @Override
    public int getLayoutId() {
        if (getTheMap() == null) {
            return R.layout.view_map_notfound;
        }

        return R.layout.view_map_geo;
    }

    /**
     * Clears any overlays pushed to the map's overlay list
     */
    protected synchronized void clearGoogleMapMarkers() {
        // Does nothing before onMapReady has supplied the map.
        GoogleMap googleMap = getExtendedMap();
        if (googleMap == null)
            return;

        if (itemizedOverlay != null) {
            // Each Marker is removed from the map before the overlay's records are cleared,
            // because this loop reads the markers from the overlay.
            for (Marker marker : itemizedOverlay.getMarkers()) {
                marker.remove();
            }
            itemizedOverlay.clearAllMarkers();
        }
    }

    /**
     * Protected method for initializing getExtendedMap() object
     */
    protected void setupGoogleMap() {
        GoogleMap googleMap = getExtendedMap();
        if (googleMap == null)
            return;

        // The new map has not reported loading yet, so callout display is held until onMapLoaded
        // sets this again.
        isMapLoaded = false;

        googleMap.setOnMapLoadedCallback(this);

        // Initialize google map settings
        GoogleMapInitializer initializer = getInitializer();
        initializer.init(googleMap);

        // Setup cached or default zoom elements
        if (cameraPosition == null && getMapSettings().get("map.coverage.center.latitude") != null
                && getMapSettings().get("map.coverage.center.longitude") != null
                && getMapSettings().get("map.minZoom") != null) {
            double startingLatitude = Double.valueOf((String) getMapSettings().get("map.coverage.center.latitude"));
            double startingLongitude = Double.valueOf((String) getMapSettings().get("map.coverage.center.longitude"));
            float zoomFactor = Float.parseFloat((String) getMapSettings().get("map.minZoom"));
            cameraPosition = new CameraPosition.Builder().target(new LatLng(startingLatitude, startingLongitude)).zoom(zoomFactor).build();
        }
        if (cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Ints the itemizedOverlay
        itemizedOverlay = new MapOverlay(getMapOid());
        // Preview window for markers
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                if (itemizedOverlay == null)
                    return;


                PopupHelper popupHelper = itemizedOverlay.getPopupHelper();
                if (popupHelper == null)
                    return;


                popupHelper.navigateToDetail();
            }

        });
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                if (itemizedOverlay == null)
                    return null;

                View mapParent = getView();
                if (mapParent == null)
                    return null;

                View mapView = mapParent.findViewById(R.id.map);

                LocationWrapperFactory.BaseLocation location = itemizedOverlay.getLocationForMarker(marker);
                if (location != null) {
                    AnalyticsEngine.logEventLocationNavigated(com.pelnenix.bearing.client.model.Map.getMapTypeStringForMetrics(getTheMap()), location.getLocationOid(), location.getTitle());
                }
                return itemizedOverlay.showMarker(marker, getActivity(), mapView);
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here too leaves the default info window when getInfoWindow
                // produced none.
                return null;
            }
        });
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Each camera move overwrites the stored position, so a later save or re-setup
                // keeps the user's last view.
                cameraPosition = position;
            }
        });


        // Update title
        com.pelnenix.bearing.client.model.Map map = getTheMap();
        if (map != null) {
            // Update title
            getActivity().setTitle(map.getName());
        }
    }

    /**
     * Method for using a google map object applying search criteria, then
     * reloading
     *
     * @param params
     */
    protected void reloadMarkers(Bundle params) {
        // When doSearch reports that it did not handle the request, the marker manager reloads all
        // markers instead.
        if (!doSearch(params)) {
            getMapMarkerManager().reload();
        }
    }

    /**
     * Displays the info window for the current callout location
     */
    private void showCurrentCalloutInfoWindow() {

        // Don't hit that map if it hasn't loaded yet; retry until it has
        if (!isMapLoaded && mapLoadedCheck == null) {
            mapLoadedCheck = new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;

                    if (!isMapLoaded) {
                        handler.postDelayed(mapLoadedCheck, 100);
                    } else {
                        showCurrentCalloutInfoWindow();
                    }

                }
            };
            handler.postDelayed(mapLoadedCheck, 100);
            return;
        }


        GoogleMap googleMap = getExtendedMap();
        if (googleMap == null)
            return;

        if (itemizedOverlay == null)
            return;

        // Nothing to show unless the marker manager holds a callout location.
        if (getMapMarkerManager().getCurrentCalloutLocation() == null)
            return;

        for (Marker marker : itemizedOverlay.getMarkers()) {
            // If we have a location it means a callout is waiting to be shown
            // Search for that location under the previously create markers
            if (getMapMarkerManager().getCurrentCalloutLocation().equals(itemizedOverlay.getLocationForMarker(marker))
                    && marker.isVisible()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
        }
    }

    private void addMarkers(LocationWrapperFactory.BaseLocation... locations) {
        if (locations == null || locations.length == 0)
            return;

        for (LocationWrapperFactory.BaseLocation location : locations) {
            addMarker(location);
        }
    }

    /**
     * Base options set only the position; subclasses can override this to style markers, and
     * addMarker then appends the title.
     */
    protected MarkerOptions markerOptions(LocationWrapperFactory.BaseLocation location) {
        MarkerOptions marker = new MarkerOptions();
        marker = marker.position(location.getPoint());
        return marker;
    }

    /**
     * Method that adds a marker at a point on the map.
     *
     * @param location
     */
    private void addMarker(LocationWrapperFactory.BaseLocation location) {

        // Locations arriving before onMapReady has created the overlay or map are dropped here.
        if (location == null || itemizedOverlay == null)
            return;

        GoogleMap googleMap = getExtendedMap();
        if (googleMap == null)
            return;

        Marker newOverlay =
                googleMap.addMarker(markerOptions(location).title(location.getTitle() + getString(R.string.description_location_marker)));

        if (newOverlay != null) {
            // Registering the location first lets showCurrentCalloutInfoWindow match this marker
            // to the callout location.
            itemizedOverlay.setLocationForMarker(newOverlay, location);
            // If we just added a marker that
            // matches one of the marker
            // locations from popups update Location
            // marker manager and display popup
            if (!TextUtils.isEmpty(popupLocationOid)) {
                // If the marker matches the last popup
                if (location.getLocationOid().equals(popupLocationOid)) {
                    getMapMarkerManager().setCurrentCalloutLocation(location);
                    // TODO find a elegant way to do this
                    showCurrentCalloutInfoWindow();
                    // Clearing the oid makes the saved popup reopen only once, on the first marker
                    // that matches it.
                    popupLocationOid = null;
                }
            }
        }

    }

    @Override
    public PermissionManager getPermissionManager() {
        return null;
    }

    public void logMetricPageViewed() {
        TrackedParameterMap extras = new TrackedParameterMap();
        if (getTheMap() != null) {
            // The view title reads "type: name", for example "Venue: Hall A", and it is left out
            // when no map is set.
            extras.put(TrackedParameterType.VIEW_TITLE,
                    String.format("%s: %s",
                            com.pelnenix.bearing.client.model.Map.getMapTypeStringForMetrics(getTheMap()),
                            getTheMap().getName()));
        }
        // Called from onStart, so a page view is logged each time the fragment becomes visible.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, null, getArguments(), extras);
    }
}
