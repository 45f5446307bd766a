/*
 * Shows an alert explaining that the event experience uses Bluetooth, then asks for coarse
 * location permission and, once it is granted, starts beacon monitoring for the active event.
 * onCreateDialog picks its buttons from the adapter state. getPermission hands a
 * PermissionDelegate to the host activity's permission manager, and the delegate's grant callback
 * starts BeaconMonitoringService.
 */
package com.pelnenix.bearing.beacons;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public class EnableBluetoothDialog extends DialogFragment implements TraceFieldInterface {

    public EnableBluetoothDialog() {
        super();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.bluetooth_custom_event_experience_title));
        builder.setMessage(getString(R.string.bluetooth_custom_event_experience));

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. That case and an already enabled
        // adapter both take the else branch, which offers only a "got it" button leading straight
        // to the permission request.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            builder.setPositiveButton(
                     getString(R.string.enable_bluetooth), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // enable() only starts switching Bluetooth on and returns without
                            // waiting, so the permission request runs while the adapter may still
                            // be turning on.
                            BluetoothAdapter.getDefaultAdapter().enable();

                            getPermission();
                        }
                    });
            // With a null listener, "no thanks" just dismisses the dialog, so it leads to no
            // permission request and no monitoring start.
            builder.setNegativeButton(ApplicationDelegate.getContext().getString(R.string.no_thanks), null);
        } else {
             builder.setNegativeButton(
                     ApplicationDelegate.getContext().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPermission();
                        }
                    });
        }

        return builder.create();
    }

    private void getPermission() {

        PermissionDelegate permissionDelegate = new PermissionDelegate(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) {
            @Override
            public void onPermissionGranted() {
                // The active event is read from this fragment when the grant callback fires, not
                // when the delegate is built.
                BeaconMonitoringService.startService(ApplicationDelegate.getContext(), "dialog prompted", ActiveEventHelper.getActiveEvent(EnableBluetoothDialog.this));
            }
        };

        // Only a host that is a ManagedPermissionActivity gets the request, passed with request
        // code 33; with any other host activity this method does nothing.
        if (getActivity() instanceof ManagedPermissionActivity) {
            ((ManagedPermissionActivity) getActivity()).getPermissionManager().requestPermission(33, Manifest.permission.ACCESS_COARSE_LOCATION, permissionDelegate);
        }
    }
}
