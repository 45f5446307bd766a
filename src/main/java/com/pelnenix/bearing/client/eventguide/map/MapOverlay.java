package com.pelnenix.bearing.client.eventguide.map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.popup.PopupHelper;
import com.pelnenix.bearing.client.maps.view.popup.SummaryPopup;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The markers put on a Google map and the location each stands for, with the popup (info window) of
 * the marker shown last.
 */
public class MapOverlay {

    private final String mapOid;
    private final LinkedHashMap<Marker, LocationWrapperFactory.BaseLocation> locations =
            new LinkedHashMap<Marker, LocationWrapperFactory.BaseLocation>();
    private PopupHelper popupHelper;

    public MapOverlay(String mapOid) {
        this.mapOid = mapOid;
    }

    /**
     * @return a copy of the markers, so that they may be removed while going through them
     */
    public synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(locations.keySet());
    }

    public synchronized LocationWrapperFactory.BaseLocation getLocationForMarker(Marker marker) {
        return locations.get(marker);
    }

    public synchronized void setLocationForMarker(Marker marker, LocationWrapperFactory.BaseLocation location) {
        locations.put(marker, location);
    }

    public synchronized void clearAllMarkers() {
        locations.clear();
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }

    /**
     * @return the helper of the popup shown last, null before any
     */
    public PopupHelper getPopupHelper() {
        return popupHelper;
    }

    /**
     * Makes the popup of the marker's location
     *
     * @param mapView the map the popup is shown over
     * @return the popup's view, null if the marker is not one of this overlay
     */
    public View showMarker(Marker marker, Activity activity, View mapView) {
        LocationWrapperFactory.BaseLocation location = getLocationForMarker(marker);
        if (location == null || activity == null || !(mapView instanceof ViewGroup)) {
            return null;
        }
        if (popupHelper == null) {
            popupHelper = new PopupHelper(activity, new SummaryPopup(activity, mapOid));
        }
        return popupHelper.show(location, mapView);
    }
}
