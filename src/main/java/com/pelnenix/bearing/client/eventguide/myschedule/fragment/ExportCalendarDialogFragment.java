/*
 * Shows a confirmation dialog for exporting the schedule to the device calendar. Cancel closes it.
 * Confirm checks that the hosting activity is both a ManagedPermissionActivity and an
 * AViewController. It then passes a WriteCalendarPermissionDelegate to that activity's permission
 * manager, which requests calendar read and write access. If the host lacks either type,
 * confirming only closes the dialog.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.myschedule.export.WriteCalendarPermissionDelegate;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;

public class ExportCalendarDialogFragment extends DialogFragment implements TraceFieldInterface {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.schedule_my_schedule_export_title)
                .setMessage(R.string.schedule_my_schedule_export_confirmation)
                .setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.schedule_my_schedule_export_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both casts below depend on this check, because a host missing either
                        // type would throw ClassCastException.
                        if (getActivity() instanceof ManagedPermissionActivity &&
                                getActivity() instanceof AViewController) {
                            // The same array goes to the delegate and to the request, so both work
                            // with the same read and write calendar permissions.
                            String[] permissions = new String[]{
                                    Manifest.permission.READ_CALENDAR,
                                    Manifest.permission.WRITE_CALENDAR,
                            };
                            // The delegate gets the host screen's action bar color along with the
                            // context and permissions.
                            int color = ((AViewController)getActivity()).getActionBarBackgroundColor();
                            WriteCalendarPermissionDelegate callback = new WriteCalendarPermissionDelegate(getContext(), permissions, color);
                            // request permission from user
                            ((ManagedPermissionActivity)getActivity()).getPermissionManager().requestPermissions(35, permissions, callback, "");
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * onStart and onStop only call the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
