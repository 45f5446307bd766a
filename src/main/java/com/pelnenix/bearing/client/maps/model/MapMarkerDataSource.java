/*
 * Keeps the filter, search and primary-location state that decides which markers a map shows, and
 * runs each load off the main thread. Setters such as applyFilter, search and setPrimaryLocations
 * only change that state. load, reload and search then call startLoad, which copies the state,
 * runs findLocations on a shared background thread and posts the result back to the main thread.
 * There deliver hands it to the delegate, unless a newer load has started since. Parceling keeps
 * the map and the whole filter and search state, but not the delegate or the load counter.
 */
package com.pelnenix.bearing.client.maps.model;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.model.location.VMapLocation;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the locations of a map to put markers on: all of them, the ones holding bookmarked or reminded
 * things, the ones matching a search or the ones asked for. The map's locations and the sessions and
 * exhibitors at them are read from the event database in the background; the locations found are handed
 * to the delegate on the main thread, one marker location per location.
 */
public class MapMarkerDataSource implements Parcelable, CCMapConstants {

    private static final String TAG = MapMarkerDataSource.class.getSimpleName();

    /**
     * deliver calls these in a fixed order: onNoResults, or setCurrentCalloutLocation and then
     * onReceiveResults, and finally onNoMoreResults in every delivered case.
     */
    public interface MapMarkerDataSourceDelegate {
        void onReceiveResults(LocationWrapperFactory.BaseLocation... baseLocations);

        /**
         * All locations of the last load were handed over.
         */
        void onNoMoreResults(boolean reload);

        /**
         * A search found nothing.
         */
        void onNoResults();

        void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation baseLocation);
    }

    /**
     * Static, so every instance shares one worker thread and loads run one at a time in the order
     * they were started.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Map map;
    /**
     * Held weakly so the data source does not keep its delegate alive; once it is collected,
     * deliver drops the results.
     */
    private WeakReference<MapMarkerDataSourceDelegate> delegate;
    private MapFilterMode filterMode = MapFilterMode.ALL;
    private String searchQuery;
    /**
     * Null means no oid search; an empty list is still an oid search, one that finds nothing.
     */
    private ArrayList<String> searchLocationOids;
    /**
     * Filled by setPrimaryLocations or from the parcel; startLoad copies it into a set for the
     * background work.
     */
    private final ArrayList<String> primaryLocationOids = new ArrayList<String>();

    // Incremented by every load; results of an older load are dropped
    private int generation;

    public MapMarkerDataSource(Map map) {
        this.map = map;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so the two must change
     * together. The filter mode travels as its ordinal, so reordering MapFilterMode would change
     * the meaning of parcels already written.
     */
    protected MapMarkerDataSource(Parcel in) {
        map = in.readParcelable(Map.class.getClassLoader());
        filterMode = MapFilterMode.values()[in.readInt()];
        searchQuery = in.readString();
        searchLocationOids = in.createStringArrayList();
        primaryLocationOids.addAll(in.createStringArrayList());
    }

    public void setDelegate(MapMarkerDataSourceDelegate delegate) {
        this.delegate = new WeakReference<MapMarkerDataSourceDelegate>(delegate);
    }

    MapMarkerDataSourceDelegate getDelegate() {
        // Null both before setDelegate is called and after the delegate has been collected.
        return delegate != null ? delegate.get() : null;
    }

    /**
     * The locations asked for, which are always shown and marked as such
     */
    public void setPrimaryLocations(List<String> locationOids) {
        primaryLocationOids.clear();
        if (locationOids != null) {
            primaryLocationOids.addAll(locationOids);
        }
    }

    /**
     * Also true when any location merged into this marker was asked for. False for a null location
     * or when no primary oids are set.
     */
    public boolean isPrimaryLocation(LocationWrapperFactory.BaseLocation location) {
        if (location == null || primaryLocationOids.isEmpty()) {
            return false;
        }
        if (primaryLocationOids.contains(location.getLocationOid())) {
            return true;
        }
        for (String oid : location.getMergedLocationOids()) {
            if (primaryLocationOids.contains(oid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses which locations the next load finds and ends any search
     *
     * @return this, to load
     */
    public MapMarkerDataSource applyFilter(MapFilterMode mode) {
        // A null mode becomes NONE, which in findLocations keeps only the primary locations.
        filterMode = mode != null ? mode : MapFilterMode.NONE;
        searchQuery = null;
        searchLocationOids = null;
        return this;
    }

    /**
     * Finds the locations of the current filter
     */
    public void load() {
        startLoad(false);
    }

    /**
     * Finds again the locations of the last filter or search
     */
    public void reload() {
        startLoad(true);
    }

    /**
     * Finds the locations whose name, or the name or time of a thing at them, contains the query
     */
    public void search(String query) {
        searchQuery = query;
        // Clears any oid search, although findLocations gives a text query priority anyway.
        searchLocationOids = null;
        startLoad(false);
    }

    /**
     * Finds the locations with the given oids
     */
    public void search(Object[] locationOids) {
        searchQuery = null;
        // Null entries are skipped and the rest are turned into strings, e.g. an Integer 42
        // becomes "42". A null array still gives an empty list, so the search finds nothing.
        searchLocationOids = new ArrayList<String>();
        if (locationOids != null) {
            for (Object oid : locationOids) {
                if (oid != null) {
                    searchLocationOids.add(String.valueOf(oid));
                }
            }
        }
        startLoad(false);
    }

    private boolean isSearching() {
        // An empty query counts as no text search, but an empty oid list does count as searching.
        return !TextUtils.isEmpty(searchQuery) || searchLocationOids != null;
    }

    private void startLoad(final boolean reload) {
        // Every field is copied before the background work, so later calls to applyFilter or
        // search cannot change this load. Example: load takes generation 1, then search takes 2.
        // When load 1's result is posted, 1 != 2, so it is dropped and only the search's result is
        // delivered.
        final int loadGeneration = ++generation;
        final Map theMap = map;
        final MapFilterMode mode = filterMode;
        final String query = searchQuery;
        // A copy, since the field can be replaced or filled while the loader thread is still
        // reading it.
        final List<String> oids = searchLocationOids != null ? new ArrayList<String>(searchLocationOids) : null;
        final Set<String> primary = new HashSet<String>(primaryLocationOids);

        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final List<LocationWrapperFactory.BaseLocation> found = findLocations(theMap, mode, query, oids, primary);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadGeneration == generation) {
                            // oids != null tells deliver this was an oid search, which is what
                            // decides whether to show a callout.
                            deliver(found, reload, oids != null);
                        }
                    }
                });
            }
        });
    }

    private void deliver(List<LocationWrapperFactory.BaseLocation> found, boolean reload, boolean searchedForLocations) {
        MapMarkerDataSourceDelegate theDelegate = getDelegate();
        if (theDelegate == null) {
            return;
        }
        if (found.isEmpty()) {
            // Reads the current search fields rather than the snapshot taken in startLoad.
            if (isSearching()) {
                theDelegate.onNoResults();
            }
        } else {
            // A single location asked for gets its callout shown
            if (searchedForLocations && found.size() == 1) {
                theDelegate.setCurrentCalloutLocation(found.get(0));
            }
            theDelegate.onReceiveResults(found.toArray(new LocationWrapperFactory.BaseLocation[found.size()]));
        }
        theDelegate.onNoMoreResults(reload);
    }

    /**
     * Reads the rows of the map's locations and the things at them and keeps the ones the filter or
     * search asks for, merged into one marker location per location.
     */
    static List<LocationWrapperFactory.BaseLocation> findLocations(Map map, MapFilterMode mode, String query,
                                                                   Collection<String> locationOids, Set<String> primary) {
        List<LocationWrapperFactory.BaseLocation> result = new ArrayList<LocationWrapperFactory.BaseLocation>();
        // A missing map or map oid gives an empty list and reads nothing.
        if (map == null || map.getOid() == null) {
            return result;
        }
        Map.MapType mapType;
        // A map whose type cannot be resolved is logged and gives no markers instead of failing
        // the load.
        try {
            mapType = map.getType();
        } catch (RuntimeException e) {
            CCLogger.error(TAG, "findLocations", "unknown map type " + map.getMapType());
            return result;
        }

        List<ContentValues> rows;
        Set<String> marked = null;
        try {
            rows = readRows(map.getOid());
            // The bookmark or reminder table is read only when neither a text nor an oid search is
            // running, since searches ignore the filter mode.
            if (TextUtils.isEmpty(query) && locationOids == null) {
                if (mode == MapFilterMode.BOOKMARKS) {
                    marked = readMarkedEntities("bookmarks");
                } else if (mode == MapFilterMode.REMINDERS) {
                    marked = readMarkedEntities("reminders");
                }
            }
        } catch (RuntimeException e) {
            // Any database error is logged and gives an empty list, so the delegate still gets
            // onNoMoreResults.
            CCLogger.error(TAG, "findLocations", "could not read the locations of map " + map.getOid(), e);
            return result;
        }

        // Keeps locations in the order of their first wanted row, which is the order the three
        // queries return rows in.
        LinkedHashMap<String, LocationWrapperFactory.BaseLocation> byLocation =
                new LinkedHashMap<String, LocationWrapperFactory.BaseLocation>();
        for (ContentValues values : rows) {
            VMapLocation row = new VMapLocation(values);
            String locationOid = row.getLocationOid();
            if (locationOid == null || !isPlaceable(row, mapType)) {
                continue;
            }
            boolean wanted;
            // Order of precedence: text query, then oid list, then primary locations, then ALL,
            // then the bookmark or reminder set. NONE, or a filter with no set read, keeps only
            // primary locations.
            if (!TextUtils.isEmpty(query)) {
                wanted = row.containsString(query);
            } else if (locationOids != null) {
                wanted = locationOids.contains(locationOid);
            } else if (primary.contains(locationOid)) {
                wanted = true;
            } else if (mode == MapFilterMode.ALL) {
                wanted = true;
            } else if (marked != null) {
                // Matches the row's entity as a table/oid key, e.g. "activities/A1", against the
                // keys read from the bookmark or reminder table.
                wanted = marked.contains(entityKey(values.getAsString("entity_table_name"),
                        values.getAsString("entity_record_oid")));
            } else {
                wanted = false;
            }
            if (!wanted) {
                continue;
            }

            // The first wanted row of a location creates its marker, and later rows of the same
            // location are merged into it. If initWithLocation returns null, that row is dropped
            // and the next row of the location tries again.
            LocationWrapperFactory.BaseLocation location = byLocation.get(locationOid);
            if (location == null) {
                location = LocationWrapperFactory.initWithLocation(row, mapType);
                if (location != null) {
                    byLocation.put(locationOid, location);
                }
            } else {
                location.addMergedLocation(row);
            }
        }
        result.addAll(byLocation.values());
        return result;
    }

    private static boolean isPlaceable(VMapLocation row, Map.MapType mapType) {
        // Geo maps need both a latitude and a longitude; other maps need non-empty bounds.
        if (Map.MapType.GEO == mapType) {
            return row.getLatitude() != null && row.getLongitude() != null;
        }
        return !row.getBounds().isEmpty();
    }

    /**
     * One row per location of the map (as a thing of its own) and per session and exhibitor at it; every
     * row carries the location's columns (coordinates on image maps, latitude and longitude on geo maps).
     */
    private static List<ContentValues> readRows(String mapOid) {
        DatabaseQueryHelper helper = StorageManager.getInstance().getDatabaseQueryHelper();
        String[] args = new String[]{mapOid};
        // Aliases give every row, whatever entity it describes, the oid and name of its location.
        String locationColumns = "l.*, l.oid AS location_oid, l.name AS location_name";

        List<ContentValues> values = new ArrayList<ContentValues>();
        // All three queries take the same map oid parameter; addAll skips a null result.
        addAll(values, helper.resultsForQuery(
                "SELECT " + locationColumns + ", 'locations' AS entity_table_name, l.oid AS entity_record_oid,"
                        + " l.name AS entity_name FROM locations l WHERE l.map_oid = ? ORDER BY l.name",
                args, DBContext.DBContextType.EVENT));
        addAll(values, helper.resultsForQuery(
                "SELECT " + locationColumns + ", 'activities' AS entity_table_name, a.oid AS entity_record_oid,"
                        + " a.name AS entity_name, a.name AS activity_name, a.start_datetime, a.end_datetime"
                        + " FROM v_all_activities a JOIN locations l ON l.oid = a.location_oid WHERE l.map_oid = ?"
                        + " ORDER BY a.start_datetime",
                args, DBContext.DBContextType.EVENT));
        addAll(values, helper.resultsForQuery(
                "SELECT " + locationColumns + ", 'organizations' AS entity_table_name, o.oid AS entity_record_oid,"
                        + " o.organization_name AS entity_name FROM v_organizations o JOIN locations l ON l.oid = o.location_oid"
                        + " WHERE l.map_oid = ? ORDER BY o.organization_name",
                args, DBContext.DBContextType.EVENT));
        return values;
    }

    private static void addAll(List<ContentValues> to, List<ContentValues> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    /**
     * @param table bookmarks or reminders
     * @return the entities (table and oid) that have a row in the table
     */
    private static Set<String> readMarkedEntities(String table) {
        Set<String> keys = new HashSet<String>();
        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT entity_table_name, entity_record_oid FROM " + table, null, DBContext.DBContextType.EVENT);
        if (rows != null) {
            for (ContentValues row : rows) {
                keys.add(entityKey(row.getAsString("entity_table_name"), row.getAsString("entity_record_oid")));
            }
        }
        return keys;
    }

    private static String entityKey(String tableName, String oid) {
        // E.g. "organizations" and "O7" give "organizations/O7"; a null part becomes the text
        // "null".
        return tableName + "/" + oid;
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(map, flags);
        // Stored as the ordinal, which the parcel constructor maps back with values().
        out.writeInt(filterMode.ordinal());
        out.writeString(searchQuery);
        out.writeStringList(searchLocationOids);
        out.writeStringList(primaryLocationOids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MapMarkerDataSource> CREATOR = new Parcelable.Creator<MapMarkerDataSource>() {
        @Override
        public MapMarkerDataSource createFromParcel(Parcel source) {
            return new MapMarkerDataSource(source);
        }

        @Override
        public MapMarkerDataSource[] newArray(int size) {
            return new MapMarkerDataSource[size];
        }
    };
}
