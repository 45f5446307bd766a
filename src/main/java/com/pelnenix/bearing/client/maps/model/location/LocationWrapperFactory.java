package com.pelnenix.bearing.client.maps.model.location;

import android.content.ContentValues;
import android.graphics.Rect;
import android.text.TextUtils;

import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ItemTally;
import com.pelnenix.util.date.DateUtility;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LocationWrapperFactory implements CCMapConstants {
    static final private String TAG = LocationWrapperFactory.class.getSimpleName();

    public abstract static class BaseLocation {
        private List<ContentValues> _thingsAtLocation;
        final List<VMapLocation> _mergedLocations;
        final String _locationOid;
        private String _locationName;
        private HashSet<String> _locationOids;
        private String _title;

        public BaseLocation(String locationName, String locationOid, String title) {
            _locationName = locationName;
            _locationOid = locationOid;
            _mergedLocations = new ArrayList<VMapLocation>();
            _thingsAtLocation = null;
            _title = title;
        }

        public String getLocationOid() {
            return _locationOid;
        }

        public String getName() {
            return _locationName;
        }

        public String getTitle() {
            if(!TextUtils.isEmpty(_locationName)) {
                return _locationName;
            }
            return _title;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof BaseLocation) {
                BaseLocation other = (BaseLocation)o;

                if(getLocationOid().equals(other.getLocationOid())) {
                    return true;
                }
            }

            return super.equals(o);
        }

        public void addMergedLocation(VMapLocation mergedLocation) {
            _mergedLocations.add(mergedLocation);
            _locationOids = null;
        }

        public synchronized Set<String> getMergedLocationOids() {
            if (_locationOids == null) {
                _locationOids = new HashSet<String>(_mergedLocations.size());
                for (VMapLocation bearingLocation : _mergedLocations) {
                    _locationOids.add(bearingLocation.getLocationOid());
                }
            }

            return _locationOids;
        }

        /**
         * Checks if there are more than 1 merged locations.
         *
         * @return true if 2 or more distinct location oids are merged into this location.
         */
        public boolean hasMergedLocations() {
            return countChildren() > 1;
        }

        /**
         * Checks if there is more than 1 item or thing at the location.
         *
         * @return true if we have 2 or more things at the location. False if 1
         *         or none.
         */
        public boolean hasManyThings() {
            return countThingsAtLocation() > 1;
        }

        public String tallyMergedLocations() {
            return getMergedLocationTally().toString();
        }

        public String tallyThingsAtLocation() {
            return getItemTally().toString();
        }

        public String getStartEndDate() {
            return formatStartEndDate(getEntityField("start_datetime"), getEntityField("end_datetime"));
        }

        public String getEntityTableName() {
            if (getThingsAtLocation().isEmpty()) {
                return "locations";
            } else {
                return getEntityField("entity_table_name");
            }
        }

        public String getEntityOid() {
            if (getThingsAtLocation().isEmpty()) {
                return getLocationOid();
            } else {
                return getEntityField("entity_record_oid");
            }
        }
        
        public String getEntityName() {
            return getEntityField("entity_name");
        }

        protected ItemTally getItemTally() {
            ItemTally tally = new ItemTally();
            for (ContentValues thing : getThingsAtLocation()) {
                tally.increment(thing.getAsString("entity_table_name"));
            }
            return tally;
        }

        protected ItemTally getMergedLocationTally() {
            java.util.Map<String, Integer> counts = new HashMap<String, Integer>();
            counts.put("locations", countChildren());
            return new ItemTally(counts);
        }

        protected synchronized List<ContentValues> getThingsAtLocation() {
            if (_thingsAtLocation == null) {
                Location location = Location.findFirstByOid(Location.class, _locationOid);
                _thingsAtLocation = location != null ? location.getChildRelatedRecords() : new ArrayList<ContentValues>();

                if (_thingsAtLocation != null && !_thingsAtLocation.isEmpty()) {
                    // filter groups not allowed by user
                    for (int i = _thingsAtLocation.size() - 1; i >= 0; i--) {
                        if (!GroupRestriction.isUserAllowedToViewEntity(
                                _thingsAtLocation.get(i).getAsString("entity_table_name"),
                                _thingsAtLocation.get(i).getAsString("entity_record_oid"))) {
                            _thingsAtLocation.remove(i);
                        }
                    }

                    ContentValues thingToRemove = null;
                    
                    for (ContentValues thing : _thingsAtLocation) {
                        if (_locationOid.equals(thing.getAsString("entity_record_oid"))) {
                            _locationName = thing.getAsString("entity_name");
                            //note that we can't remove the thing in this loop b/c it will cause us to get a ConcurrentModificationException.
                            thingToRemove = thing;
                            break;
                        }
                    }


                    if (thingToRemove != null) {
                    	//strip out the location thing from the things at location so that it doesn't show up in the list.
                        _thingsAtLocation.remove(thingToRemove);
                    }
                }
            }
            return _thingsAtLocation;
        }

        protected int countThingsAtLocation() {
            return getThingsAtLocation().size();
        }

        private int countChildren() {
            return getMergedLocationOids().size();
        }
        
        private String getEntityField(String field) {
            if (getThingsAtLocation().isEmpty()) {
                CCLogger.warn(TAG, "getEntityField: location is empty.  Does it still exist?");
                return null;
            }

            return getThingsAtLocation().get(0).getAsString(field);
        }

        /**
        Use DateUtility
        */
        String formatStartEndDate(String startDate, String endDate) {
            if (startDate == null && endDate == null) {
                return "";
            }

            return DateUtility.formatDisplayableStartAndEndDate(startDate, endDate);
        }

        public boolean shouldUseListUrl() {
            return hasManyThings();
        }

        //overridden by the subclasses to give the position of the location on the map.
        public LatLng getPoint() {
            return null;
        }
    }
    
    public static class GeoLocation extends BaseLocation {        
        LatLng _point;

        public GeoLocation(String locationName, String locationOid, Double latitude, Double longitude, String title) {
            super(locationName, locationOid, title);
            _point = new LatLng(latitude, longitude);
        }

        /**
         * actually, the LatLng that represents the point.
         */
        @Override
        public LatLng getPoint() {
            return _point;
        }

        @Override
        public boolean shouldUseListUrl() {
            if(countThingsAtLocation() == 1) {
                return (!this.getEntityTableName().equals("locations"));
            } else {
                return super.shouldUseListUrl();
            }
        }
    }

    public static class ImageLocation extends BaseLocation {
        MapPoint _point;

        private ImageLocation(String locationName, String locationOid, String title, Rect bounds) {
            super(locationName, locationOid, title);
            _point = new MapPoint(bounds.centerX(), bounds.centerY());
        }

        /**
         * actually, the LatLng that represents the point.
         */
        @Override
        public LatLng getPoint() {
            return mapPointToLatLng(_point);
        }

        public String getEntityTableName() {
            String tableName = super.getEntityTableName();
            return "locations".equals(tableName) ? null : tableName;
        }
    }
    
    public static BaseLocation initWithLocation(VMapLocation thing, Map.MapType mapType) {
        if (thing == null || mapType == null) {
            return null;
        }
        BaseLocation theBaseLocation = null;

        if(Map.MapType.GEO.equals(mapType)) {
            theBaseLocation = new GeoLocation(thing.getLocationName(), thing.getLocationOid(), thing.getLatitude(), thing.getLongitude(), thing.getName());

        } else {
            theBaseLocation = new ImageLocation(thing.getLocationName(), thing.getLocationOid(), thing.getName(), thing.getBounds());
        }

        theBaseLocation.addMergedLocation(thing);

        return theBaseLocation;
    }
    
    /**
     * Returns the latitude and longitude bounds of the tile with coordinates x
     * and y on a grid with zoom level z.
     * 
     * <p>
     * The tile grid has its origin at the northwest corner of the world.
     */
    private static LatLngBounds boundsOfTile(int x, int y, int z) {
      double tilesPerSide = (1 << z);
      double degreesPerTile = 360.0 / tilesPerSide;
      double west = -180.0 + x * degreesPerTile;
      double north = toLatitude(180.0 - ((double) y / tilesPerSide) * 360.0);
      double south = toLatitude(180.0 - ((double) (y + 1) / tilesPerSide) * 360.0);
      return new LatLngBounds(new LatLng(south, west), new LatLng(north, west + degreesPerTile));
    }
    
    /**
     * Returns the Y distance of one tile at zoom level 19, expressed in
     * degrees of latitude.
     * 
     * @return the latitude span of the tile at (0, 1) on zoom level 19.
     */
    private static double distanceOfTile() {
        LatLngBounds tileBounds = boundsOfTile(0, 1, 19);
        return tileBounds.northeast.latitude - tileBounds.southwest.latitude;
    }
    
    /**
     * Converts a Mercator Y position, given in degrees, to a latitude.
     * 
     * @param y the Mercator Y position in degrees
     * @return the latitude in degrees
     */
    public static double toLatitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2);
    }

    public static LatLng mapPointToLatLng(MapPoint point) {
        //you have to treat this like a normal square with coordinate 0,0 at top left.
        //expand it to the longitudes we are mapping to: -180 to 180
        double lng = (point.getX() * 360.0) / 5.35E08 - 180;

        //expand to the range we are mapping to: PI to -PI
        double rotatedY = Math.PI - (point.getY() * 2 * Math.PI) / 5.35E08;

        //turn into a latitude, the middle of the square becomes 0
        double y = (180 / Math.PI) * (Math.atan(0.5 * (Math.exp(rotatedY) - Math.exp(-rotatedY))));

        //shift the latitude down by the height of 30 tiles at zoom level 19.
        return new LatLng((y - distanceOfTile() * 30.0), lng);
    }
}
