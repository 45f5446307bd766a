/*
 * Applies shared UI settings to a GoogleMap and checks whether Google Play services can be used,
 * either with or without showing the platform's error dialog.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;

/**
 * Class to handle GoogleMap initializing code and
 * Google Play Services availability checks.
 */
public class GoogleMapInitializer {
    private final boolean isFullScreen;

    public GoogleMapInitializer(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * A null map is ignored; zoom buttons and compass are hidden, and gestures work only in
     * full-screen mode.
     */
    public void init(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(isFullScreen);
    }


    /**
     * On any result other than SUCCESS, the platform's error dialog is shown with request code 0
     * and the given cancel listener, and false is returned.
     */
    public boolean checkAndShowPlayServicesDialog(FragmentActivity activity, DialogInterface.OnCancelListener onCancelListener) {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0, onCancelListener);
            errorDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Same check, without any dialog.
     */
    public boolean playServicesAvailable(Context context) {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return errorCode == ConnectionResult.SUCCESS;
    }
}
