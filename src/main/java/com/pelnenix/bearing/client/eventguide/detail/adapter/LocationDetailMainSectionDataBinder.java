/*
 * Shows one location detail row in a RecyclerView: the name, an embedded map centred on the
 * location with a marker, and optional note and bookmark toggle buttons. Creating a holder
 * inflates the layout and starts its map view, and the map arrives later through the holder's
 * onMapReady. Binding stores the coordinates and URL on the holder, so map setup can run from
 * either bindViewHolder or onMapReady, whichever finds both the map and the coordinates present.
 * Button clicks go to the callback held by the data object, with index 0 for note and 1 for
 * bookmark.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.eventguide.map.GoogleMapInitializer;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.view.StyledCustomToggleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationDetailMainSectionDataBinder extends RecyclerViewDataBinder<LocationDetailMainSectionDataBinder.ViewHolder> {
    /**
     * May be null, in which case binding leaves the inflated row untouched.
     */
    private final LocationDetailMainSection data;

    public LocationDetailMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, LocationDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_location_detail_main_section, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The map view is started once per holder here rather than on each bind, so only one async
        // map request is made per holder.
        holder.initializeMapView();
        return holder;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        if (data == null) {
            return;
        }

        setupTextView(holder.name, data.getName());
        // Coordinates must be stored before setupMap runs, because both the call below and a later
        // onMapReady read them from the holder.
        holder.setupMapData(data.getLatitude(), data.getLongitude(), data.getUrl());
        // While the map has not yet been delivered this is skipped, and onMapReady will run
        // setupMap with the data stored above.
        if (holder.googleMap != null) {
            holder.setupMap();
        }
        // When the feature is disabled, the divider is hidden together with the button area so no
        // empty separator is left behind.
        final OpenedEvent openedEvent = new OpenedEvent();
        if (openedEvent.isMyStuffEnabled()) {
            holder.buttonArea.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            setupNoteButton(holder.noteButton);
            setupBookmarkButton(holder.bookmarkButton);
        } else {
            holder.buttonArea.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text hides the view with GONE, so it takes no space instead of showing a blank
     * line.
     */
    private void setupTextView(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setupNoteButton(StyledCustomToggleButton noteButton) {
        noteButton.setCheckedState(data.hasNote());
        DetailButtonUtil.setDetailButtonText(noteButton, DetailButtonUtil.DetailButtonType.NOTE);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time rather than at bind time, so one set on
                // the data after binding is still used; a null callback makes the click a no-op.
                BasicDetailMainCallback cb = data.getDetailMainCallback();
                if (cb != null) {
                    cb.bottomButtonClicked(0);
                }
            }
        });
    }

    private void setupBookmarkButton(StyledCustomToggleButton bookmarkButton) {
        bookmarkButton.setCheckedState(data.isBookmarked());
        DetailButtonUtil.setDetailButtonText(bookmarkButton, DetailButtonUtil.DetailButtonType.BOOKMARK);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the note button, but reports index 1 so the callback can tell the
                // two buttons apart.
                BasicDetailMainCallback cb = data.getDetailMainCallback();
                if (cb != null) {
                    cb.bottomButtonClicked(1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The section is always exactly one row.
        return 1;
    }

    /**
     * The holder is its own map-ready callback, and its fields are shared between binding and that
     * async callback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        /**
         * Boxed doubles, so null means the coordinates are not known yet and setupMap waits.
         */
        Double latitude, longitude;
        String url;
        final TextView name;
        final MapView mapView;
        GoogleMap googleMap;
        final StyledCustomToggleButton noteButton;
        final StyledCustomToggleButton bookmarkButton;
        public final View buttonArea;
        public final View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.view_location_detail_name);
            mapView = (MapView) itemView.findViewById(R.id.map);
            noteButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
            buttonArea = itemView.findViewById(R.id.view_person_detail_main_buttonbar);
            divider = itemView.findViewById(R.id.view_location_detail_divider);
        }

        public void setupMapData(Double latitude, Double longitude, String url) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.url = url;
        }

        @Override
        public void onMapReady(GoogleMap map) {
            // Initialises the Maps SDK with the view's context before setupMap uses the camera and
            // marker factories.
            MapsInitializer.initialize(itemView.getContext());
            googleMap = map;
            setupMap();
        }

        public void setupMap() {
            // Called from both bindViewHolder and onMapReady; it does nothing until the map and
            // both coordinates are present.
            if (googleMap == null || latitude == null || longitude == null) {
                return;
            }

            // Zoom level 12 is fixed; the marker below sits at the same point as the camera
            // centre.
            final CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), 12f);
            final GoogleMapInitializer googleMapInitializer = new GoogleMapInitializer(false);

            googleMapInitializer.init(googleMap);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            final MarkerOptions markerOpts = new MarkerOptions().position(new LatLng(latitude, longitude));
            googleMap.addMarker(markerOpts);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // A tap anywhere on the map opens a screen built from the URL field, read at tap time
            // so it reflects the latest binding.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    final IntentBuilder intentBuilder = new IntentBuilder();
                    final Context context = mapView.getContext();
                    context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, url));
                }
            });
        }

        public void initializeMapView() {
            if (mapView != null) {
                // MapView needs its lifecycle methods called before it draws: onCreate gets no
                // saved state, onResume follows at once, and getMapAsync then delivers the map to
                // this holder's onMapReady.
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);

                // Map takes 30% of the screen height
                ViewGroup.LayoutParams params = mapView.getLayoutParams();
                int heightPixels = itemView.getContext().getResources().getDisplayMetrics().heightPixels;
                // For example, a display 2000 pixels tall gives a map height of 600 pixels,
                // truncated to an int.
                params.height = (int) (heightPixels * 0.3);
                mapView.setLayoutParams(params);
            }
        }
    }
}
