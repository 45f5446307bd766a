/*
 * Drives the map footer filter buttons and passes marker results from a MapMarkerDataSource on to
 * a delegate that draws them. A button tap goes through updateSelectedState, which clears markers,
 * applies the filter chosen by the tapped view's tag, and loads it. The data source then calls
 * back into onReceiveResults, onNoMoreResults or onNoResults, and each call is forwarded to the
 * delegate while it is still reachable. The selected button's view id is kept in _selected (0 for
 * none) and is parcelled together with the map and data source. Views and the delegate are not
 * parcelled, so initViews and setDelegate must be called again after restoring.
 */
package com.pelnenix.bearing.client.maps.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MapMarkerManager implements Parcelable, CCMapConstants, MapMarkerDataSource.MapMarkerDataSourceDelegate {

    private static final String TAG = MapMarkerManager.class.getSimpleName();

    public static interface MapMarkerManagerDelegate {
        public void removeAllMarkers();

        public void onNoResultsForSearch();

        public void onNoMoreResults(boolean reload);

        public void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... baseLocations);

        public void clearSearch(View view);
    }

    MapMarkerDataSource _dataSource;
    /**
     * Held weakly so this manager does not keep the delegate alive; every use goes through
     * getDelegate and is skipped once the delegate is gone.
     */
    WeakReference<MapMarkerManagerDelegate> _delegate;
    Map _map;
    final Set<View> _buttons;
    /**
     * Compared against each button's getId() in initViews to restore the highlight after views are
     * rebuilt.
     */
    int _selected;

    // Views
    View _bookmarks;
    View _allLocations;
    View _reminders;

    public MapMarkerManager(Map map, MapMarkerManagerDelegate delegate) {
        _map = map;
        _buttons = new HashSet<View>();
        setDelegate(delegate);
    }

    /**
     * Restores fields in the order writeToParcel wrote them, then registers this manager as the
     * data source's delegate; getDataSource creates a new data source if none was read.
     */
    public MapMarkerManager(Parcel in) {
        readFromParcel(in);
        getDataSource().setDelegate(this);
        _buttons = new HashSet<View>();
    }

    /**
     * The data source is created on first use and bound to this manager as its delegate.
     */
    public MapMarkerDataSource getDataSource() {
        if (_dataSource == null) {
            _dataSource = new MapMarkerDataSource(_map);
            _dataSource.setDelegate(this);
        }

        return _dataSource;
    }

    public void setDelegate(MapMarkerManagerDelegate delegate) {
        _delegate = new WeakReference<MapMarkerManagerDelegate>(delegate);
    }

    public MapMarkerManagerDelegate getDelegate() {
        return _delegate != null ? _delegate.get() : null;
    }

    @Override
    public void onReceiveResults(LocationWrapperFactory.BaseLocation...baseLocations) {
        if (getDelegate() != null) {
            getDelegate().showMarkersAtLocations(baseLocations);
        }
    }

    @Override
    public void onNoMoreResults(boolean reload) {
        if (getDelegate() != null) {
            getDelegate().onNoMoreResults(reload);
        }
    }

    @Override
    public void onNoResults() {
        if (getDelegate() != null) {
            getDelegate().onNoResultsForSearch();
        }
    }

    LocationWrapperFactory.BaseLocation currentCalloutLocation;

    @Override
    public void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation baseLocation){
        currentCalloutLocation = baseLocation;
    }

    public LocationWrapperFactory.BaseLocation getCurrentCalloutLocation(){
        return currentCalloutLocation;
    }

    // Parcelable

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(_map, flags);
        out.writeParcelable(_dataSource, flags);
        out.writeInt(_selected);
    }

    /**
     * Reads must follow the same order as writeToParcel: map, then data source, then selected id.
     */
    void readFromParcel(Parcel in) {
        _map = in.readParcelable(Map.class.getClassLoader());
        _dataSource = in.readParcelable(MapMarkerDataSource.class.getClassLoader());
        _selected = in.readInt();
    }

    public static final Parcelable.Creator<MapMarkerManager> CREATOR = new Parcelable.Creator<MapMarkerManager>() {

        @Override
        public MapMarkerManager createFromParcel(Parcel source) {
            return new MapMarkerManager(source);
        }

        @Override
        public MapMarkerManager[] newArray(int size) {
            return new MapMarkerManager[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Rebinds the three footer buttons from a newly inflated view, re-highlights the one whose id
     * matches _selected, and attaches the shared click listener; the show methods use these
     * fields, so this must run before them.
     */
    public void initViews(View view){
        if(view == null){
            return;
        }
        _buttons.clear();

        _allLocations = view.findViewById(R.id.cc_event_map_footer_location);
        _bookmarks = view.findViewById(R.id.cc_event_map_footer_bookmark);
        _reminders = view.findViewById(R.id.cc_event_map_footer_reminder);

        _buttons.add(_allLocations);
        _buttons.add(_bookmarks);
        _buttons.add(_reminders);

        for (View b : _buttons) {
            if (b.getId() == _selected) {
                b.setSelected(true);
            }
        }

        initButtonClickAction(view);
    }

    /**
     * Tapping the button that is already selected turns it off and falls back to the NONE filter.
     * Tapping another button clears the delegate's search, loads that button's filter, and
     * deselects the other buttons.
     */
    protected synchronized void updateSelectedState(View view) {
        _selected = view.getId();
        clearMarkers();

        if (view.isSelected()) {
           view.setSelected(false);
            _selected = 0;
            showPersistentOnly();
            return;
        }

        if (getDelegate() != null) {
            getDelegate().clearSearch(view);
        }

        // The tag must be allLocations, bookmarks or reminders; any other tag loads nothing,
        // leaving only the cleared map.
        showMarkersForView((String)view.getTag());

        for (View b : _buttons) {
            if (b.getId() != _selected) {
                b.setSelected(false);
            }
        }
    }

    protected void initButtonClickAction(View view) {
        if (view == null) {
            return;
        }

        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                updateSelectedState(view);
            }
        };

        for (View button : _buttons) {
            button.setOnClickListener(onClick);
        }
    }

    protected void showMarkersForView(String tagName) {
        if ("allLocations".equals(tagName)) {
            showAllMarkers();
        } else if ("bookmarks".equals(tagName)) {
            showBookmarkedMarkers();
        } else if ("reminders".equals(tagName)) {
            showReminderMarkers();
        }
    }

    public void clearButtonStates() {
        for (View button : _buttons) {
            button.setSelected(false);
        }
        _selected = 0;
    }

    /**
     * NONE is the filter applied when no button is active.
     */
    public void showPersistentOnly() {
        getDataSource().applyFilter(CCMapConstants.MapFilterMode.NONE).load();
    }

    public void showAllMarkers() {
        getDataSource().applyFilter(CCMapConstants.MapFilterMode.ALL).load();
        _allLocations.setSelected(true);
        _selected = _allLocations.getId();
    }

    public void reload() {
        clearMarkers();
        getDataSource().reload();
    }

    public void showBookmarkedMarkers() {
        getDataSource().applyFilter(CCMapConstants.MapFilterMode.BOOKMARKS).load();
        _bookmarks.setSelected(true);
        _selected = _bookmarks.getId();
    }

    public void showReminderMarkers() {
        getDataSource().applyFilter(CCMapConstants.MapFilterMode.REMINDERS).load();
        _reminders.setSelected(true);
        _selected = _reminders.getId();
    }

    /**
     * A search replaces any button filter, so the buttons are deselected and _selected is reset to
     * 0 before the query runs.
     */
    public void searchForMarkers(String query) {
        clearMarkers();
        clearButtonStates();
        getDataSource().search(query);
    }

    public void searchForMarkers(Object[] objects) {
        // Null or empty input returns before touching markers or button state.
        if (objects == null || objects.length <= 0) {
            return;
        }

        clearMarkers();
        clearButtonStates();
        getDataSource().search(objects);
    }

    public void clearMarkers() {
        if (getDelegate() != null) {
            getDelegate().removeAllMarkers();
        }
    }

    /**
     * _selected takes the all-locations id only when it is 0, but the all-locations button is
     * marked selected in either case.
     */
    public void selectDefaultButton() {
        // 0 means no button is selected
        if (_selected == 0) {
            _selected = _allLocations.getId();
        }
        _allLocations.setSelected(true);
    }
}
