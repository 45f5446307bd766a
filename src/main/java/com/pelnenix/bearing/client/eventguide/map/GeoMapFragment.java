package com.pelnenix.bearing.client.eventguide.map;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.google.android.gms.maps.GoogleMap;

/**
 * A geographic map: the locations of a GEO map as markers on a Google map. Without an "oid" argument
 * (nx://geoMap) it shows the event's geo map.
 */
public class GeoMapFragment extends BaseExtendedMapFragment {

    /**
     * @return the first map of type GEO of the event, null if there is none
     */
    static Map findFirstGeoMap() {
        return SyncObject.findFirstByCriteria(Map.class, "map_type = ?", Map.MapType.GEO.name());
    }

    @Override
    public String getMapOid() {
        String oid = super.getMapOid();
        if (TextUtils.isEmpty(oid)) {
            Map geoMap = findFirstGeoMap();
            if (geoMap != null) {
                oid = geoMap.getOid();
                if (getArguments() != null) {
                    getArguments().putString("oid", oid);
                }
            }
        }
        return oid;
    }

    @Override
    protected void setupGoogleMap() {
        super.setupGoogleMap();
        GoogleMap googleMap = getExtendedMap();
        if (googleMap == null || getTheMap() == null) {
            return;
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        getMapMarkerManager().getDataSource().setPrimaryLocations(getPrimaryLocationOids());
    }
}
