/*
 * Static helpers that build and immediately show an AlertDialog with one button, doing nothing
 * when the context is null.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.R;

/**
 * Shows plain one-button alerts on an activity context.
 */
public final class SimpleAlertDialogBuilder {

    /**
     * The private constructor keeps this class from being instantiated, since it only has static
     * methods.
     */
    private SimpleAlertDialogBuilder() {
    }

    /**
     * Tells the user that the connection failed and to check it.
     */
    public static void showCheckConnectivityDialog(Context context) {
        showSingleButtonDialog(context, R.string.universal_connection_failure,
                R.string.universal_check_connectivity, R.string.universal_ok);
    }

    public static void showSingleButtonDialog(Context context, int titleResId, int messageResId, int buttonResId) {
        if (context == null) {
            return;
        }
        // A null click listener on the positive button means a tap only dismisses the alert.
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(buttonResId, null)
                .show();
    }

    public static void showSingleButtonDialogWithoutTitle(Context context, int messageResId, int buttonResId,
                                                          DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        // The listener may be null, in which case the button only closes the alert.
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(buttonResId, listener)
                .show();
    }
}
