/*
 * Shows an event map made of locally stored image tiles on a Google map, downloading the tiles
 * first when they are missing. setupGoogleMap checks for the tiles and, if they are absent, starts
 * or joins a download through MapInflateManager, with a progress dialog fed by local broadcasts.
 * When the ready broadcast arrives, the receiver clears the markers and runs setupGoogleMap again.
 * Setup puts a filesystem tile overlay on a blank base map and adds a camera listener that keeps
 * zoom and scrolling inside the tiled area. That listener shares the inherited cameraPosition with
 * a delayed camera move, all dialogs live under one fragment tag, and the receiver is dropped on
 * stop, failure or ready.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.model.tileprovider.FilesystemTileSource;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ISuccessFailure;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public class CustomMapFragment extends BaseExtendedMapFragment implements CCMapConstants, ISuccessFailure, ManagedPermissionActivity {
    private static final String TAG = CustomMapFragment.class.getSimpleName();

    private FilesystemTileSource tileSource;
    private CustomTileProvider tileProvider;
    private ImageMapHelper mapHelper;
    /**
     * Non-null only between registering for download broadcasts and unregistering.
     */
    private BroadcastReceiver mapReadyReceiver;

    /**
     * Builds the map view in order: make sure the tiles are local or start their download, attach
     * the tile overlay to a blank base map, lock rotation and tilt, install the camera limits,
     * then set the primary locations and the title. The ready broadcast runs it again once a
     * download finishes.
     */
    @Override
    protected void setupGoogleMap() {
        super.setupGoogleMap();
        final GoogleMap gMap = getExtendedMap();
        if (gMap == null) return;
        Map theMap = getTheMap();
        if (theMap == null) return;

        // The helper and tile objects are made once and kept, so a second run after a download
        // reuses them.
        if (mapHelper == null) {
            mapHelper = new ImageMapHelper(theMap);
        }
        Event event = ActiveEventHelper.getActiveEvent(getActivity());

        // With no active event the download check is skipped and the tile source gets no base
        // path.
        if (event != null && !mapHelper.tilesExistLocally(event.getOid())) {
            // Without a network the tiles cannot be fetched, so an alert is shown and the overlay
            // setup below never runs; both of the alert's buttons leave the screen.
            if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                showDialog(NETWORK_NOT_AVAILABLE_DIALOG);
                return;
            }
            // The receiver is registered before any download starts, so no progress or ready
            // broadcast for this map is missed.
            registerMapInflaterReceiver();
            // If the manager is already downloading this same map, only the progress dialog is
            // shown instead of starting a second load; in both branches setup then continues below
            // while the download runs.
            if (MapInflateManager.getInstance().isWorking() && MapInflateManager.getInstance().isUpdating(getTheMap())) {
                showDialog(DOWNLOAD_DIALOG);
            } else {
                MapInflateManager manager = MapInflateManager.getInstance();
                manager.setContext(getActivity());
                manager.loadSingleMap(getTheMap(), null);
                // Any dialog still under the shared tag is dismissed before the fresh progress
                // dialog is shown.
                if (getDialogFragment() != null) {
                    getDialogFragment().dismiss();
                }
                showDialog(DOWNLOAD_DIALOG);
            }
        }

        if (tileSource == null) {
            // Tiles are 256-pixel PNG files under this map's tile directory for the active event.
            tileSource = new FilesystemTileSource(256, ".png");
            if (event != null) {
                tileSource.setBasePath(FilesystemUtil.getFullLocalPathFor(theMap.getFullTileBaseDir(event.getOid())));
            }
        }
        if (tileProvider == null) {
            tileProvider = new CustomTileProvider(tileSource);
        }

        //move the camera shortly after setup
        int cameraDelayMils = 100;
        // Posted to the current thread's looper, so it runs after this method has attached the
        // overlay and listener. With no saved position it fits the map bounds; otherwise it
        // restores the last accepted camera.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraPosition == null) {
                    resetToCenter(gMap);
                } else {
                    gMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }, cameraDelayMils);

        // MAP_TYPE_NONE hides the base map tiles, so only the overlay's image tiles show.
        gMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        gMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

        gMap.getUiSettings().setRotateGesturesEnabled(false);
        gMap.getUiSettings().setTiltGesturesEnabled(false);

        // Runs after each camera move and either corrects the camera and returns, or stores the
        // position as the one to restore.
        gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                //don't allow zooming out past where the tiles exist
                if (position.zoom < tileProvider.getMinZoom()) {
                    // Example: if the lowest stored tile level is -2, getMinZoom gives 19, so a
                    // camera at zoom 18 is animated back to the map centre at 19, and that
                    // position is saved.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mapHelper.getCenter(), tileProvider.getMinZoom());
                    cameraPosition = CameraPosition.fromLatLngZoom(mapHelper.getCenter(), tileProvider.getMinZoom());
                    gMap.animateCamera(update);
                    return;
                }

                //check for scroll off
                VisibleRegion visibleRegion = gMap.getProjection().getVisibleRegion();
                // The helper's over-scroll listener compares the visible region with the map's
                // bounds and supplies a point to scroll back to.
                ImageMapHelper.MapOverScrollListener overScrollListener = mapHelper.getOverscrollListener();
                overScrollListener.initWithGoogleMap(visibleRegion, gMap);
                boolean scrollDetected = !overScrollListener.locationInsideMapBounds();

                //only scroll back if a position to scroll to was found
                if (scrollDetected) {
                    LatLng scrollToMapPosition = overScrollListener.getScrollToMapPosition(gMap);
                    if (scrollToMapPosition != null) {
                        // The saved position pairs the scroll-back point with the minimum zoom,
                        // while the animation keeps the current zoom.
                        cameraPosition = CameraPosition.fromLatLngZoom(scrollToMapPosition, tileProvider.getMinZoom());
                        gMap.animateCamera(CameraUpdateFactory.newLatLng(scrollToMapPosition));
                        return;
                    }
                }

                cameraPosition = position;
            }
        });

        //setup the primary locations
        getMapMarkerManager().getDataSource().setPrimaryLocations(getPrimaryLocationOids());

        //setup the title
        Map map = getTheMap();
        getActivity().setTitle(map.getName());
    }

    /**
     * Fits the over-scroll bounds into a box the size of the map's width and height, with 10
     * pixels of padding.
     */
    private void resetToCenter(final GoogleMap gMap) {
        LatLngBounds cameraBounds = mapHelper.getOverscrollListener().getBounds();
        final CameraUpdate center = CameraUpdateFactory.newLatLngBounds(cameraBounds, getTheMap().getWidth(), getTheMap().getHeight(), 10);
        gMap.moveCamera(center);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the tile bitmap cache when the view goes away; tileProvider is null if setup
        // returned early.
        if ( tileProvider != null ) {
            tileProvider.shutdown();
        }
    }

    /**
     * Primary locations, as set in setupGoogleMap, get the B marker, and every other location gets
     * the plain marker.
     */
    @Override
    protected MarkerOptions markerOptions(LocationWrapperFactory.BaseLocation location) {
        MarkerOptions options = super.markerOptions(location);

        //map primary locations to B marker
        if (getMapMarkerManager().getDataSource().isPrimaryLocation(location)) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_b));
        } else {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
        }
        options.anchor(.5f, .5f); //center the icon on the location

        return options;
    }

    /**
     * Listens on the local broadcast manager for ready, progress and failed broadcasts about a map
     * download.
     */
    private void registerMapInflaterReceiver() {
        mapReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Fetched once, so the same dialog is dismissed or updated whichever branch runs.
                DialogFragment dialogFragment = getDialogFragment();
                if (mapMatchesIntent(intent)) {
                    // On failure the progress dialog is replaced by the failure alert, and
                    // listening stops.
                    if ("com.pelnenix.MAP_FAILED".equals(intent.getAction())) {
                        if (getDialogFragment() != null) {
                            getDialogFragment().dismiss();
                        }
                        showDialog(MAP_FAILED_DIALOG);
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        unregisterReceiver();
                    } else if ("com.pelnenix.MAP_PROGRESS".equals(intent.getAction())) {
                        // Progress updates only touch a progress dialog; the value and title come
                        // from the intent's extras, with progress defaulting to 0 when the extra
                        // is missing.
                        if (dialogFragment instanceof ThemedProgressDialogFragment) {
                            int progress = intent.getIntExtra("progress", 0);
                            String title = intent.getStringExtra("title");

                            ThemedProgressDialogFragment progressDialog = (ThemedProgressDialogFragment) dialogFragment;
                            progressDialog.setProgress(progress);
                            progressDialog.setTitle(title);
                        }
                    } else if ("com.pelnenix.MAP_READY".equals(intent.getAction())) {
                        // When ready, listening stops and old markers are cleared. setupGoogleMap
                        // then runs again, now finding the tiles locally, before the markers
                        // reload.
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        unregisterReceiver();
                        clearGoogleMapMarkers();
                        setupGoogleMap();
                        reloadMarkers(null);
                    }
                } else if (dialogFragment instanceof ThemedProgressDialogFragment) {
                    ((ThemedProgressDialogFragment) dialogFragment).setTitle(getString(R.string.waiting_for_download_to_start));
                }
            }

            // An intent counts only when its oid extra equals this fragment's map oid; broadcasts
            // for other maps just set the progress title to the waiting message.
            private boolean mapMatchesIntent(Intent intent) {
                return intent.hasExtra("oid") && getMapOid().equals(intent.getStringExtra("oid"));
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.pelnenix.MAP_READY");
        intentFilter.addAction("com.pelnenix.MAP_PROGRESS");
        intentFilter.addAction("com.pelnenix.MAP_FAILED");
        // Registered through the manager for the application context, the same instance that
        // unregisterReceiver uses.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(mapReadyReceiver, intentFilter);
    }

    /**
     * Clearing the field makes later calls do nothing until a new receiver is registered.
     */
    private void unregisterReceiver() {
        if ( mapReadyReceiver != null ) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(mapReadyReceiver);
            mapReadyReceiver = null;
        }
    }

    /**
     * Ids passed from showDialog to onCreateDialog.
     */
    private static final int DOWNLOAD_DIALOG = 1;
    private static final int NETWORK_NOT_AVAILABLE_DIALOG = 2;
    private static final int MAP_FAILED_DIALOG = 3;

    /**
     * Every dialog here is shown under the tag map_dialog, so this finds whichever one is current.
     * It returns null when there is no fragment manager or no dialog.
     */
    protected DialogFragment getDialogFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment dialogFragment = null;
        if (fragmentManager != null) {
            dialogFragment = fragmentManager.findFragmentByTag("map_dialog");
        }
        return dialogFragment != null ? (DialogFragment) dialogFragment : null;
    }

    /**
     * Logs a warning if a dialog already holds the tag but still shows the new one; when
     * onCreateDialog returns null, nothing is shown.
     */
    private void showDialog(int dialogId) {
        if (getFragmentManager().findFragmentByTag("map_dialog") != null) {
            CCLogger.warn(TAG, "showDialog dialog already visible");
        }

        DialogFragment dialog = onCreateDialog(dialogId);
        if (dialog != null) {
            dialog.show(getFragmentManager(), "map_dialog");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops listening for download broadcasts once the fragment is stopped, so progress after
        // this point is not followed.
        unregisterReceiver();
    }

    /**
     * Builds the dialog for an id. It returns null for an unknown id, or for DOWNLOAD_DIALOG when
     * a progress dialog is already showing.
     */
    protected DialogFragment onCreateDialog(int id) {
        // Both alert buttons press back, leaving the map that could not be shown.
        AlertDialogFragment.DialogOnClickListener dialogOnClickListener = new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                if ( getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void doNegativeClick(AlertDialogFragment dialog) {
                if ( getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };

        DialogFragment dialog = null;

        if ( DOWNLOAD_DIALOG == id) {
            if ( getDialogFragment() != null && getDialogFragment() instanceof ThemedProgressDialogFragment) {
                return null;
            }
            ThemedProgressDialogFragment progressDialog = new ThemedProgressDialogFragment();
            // Determinate, so the receiver's progress updates show, starting from 0.
            progressDialog.setType(ThemedProgressDialogFragment.Type.DETERMINATE);
            progressDialog.setTitle(getString(R.string.map_downloading_to_device));
            progressDialog.setProgress(0);
            dialog = progressDialog;
        } else if ( NETWORK_NOT_AVAILABLE_DIALOG == id) {
            dialog = AlertDialogFragment.buildDialog(R.string.map_not_ready, R.string.map_not_available_without_connection, R.string.universal_ok, -1, dialogOnClickListener);
        } else if ( MAP_FAILED_DIALOG == id ){
            dialog = AlertDialogFragment.buildDialog(R.string.map_not_ready, R.string.map_download_failed, R.string.universal_ok, -1, dialogOnClickListener);
        }

        return dialog;
    }
}
