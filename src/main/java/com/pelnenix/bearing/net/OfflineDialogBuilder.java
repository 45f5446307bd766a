/*
 * Builds and shows an offline alert with a single OK button. The static helpers fill in default
 * title and message string resources and all lead to the three-argument offlineAlert, which builds
 * the dialog through build and shows it on the given FragmentManager under the "alertDialog" tag.
 */
package com.pelnenix.bearing.net;

import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;

public final class OfflineDialogBuilder extends AccessDialogBuilder {

    /**
     * String resource ids for the dialog's title and message, fixed at construction.
     */
    private int title;
    private int message;

    public OfflineDialogBuilder(int title, int message) {
        super(null);

        this.title = title;
        this.message = message;
    }

    public static AlertDialogFragment defaultOfflineAlert(FragmentManager fm) {
        return offlineAlert(fm, R.string.universal_device_offline_check_again);
    }

    public static AlertDialogFragment offlineAlert(FragmentManager fm, int message) {
        return offlineAlert(fm, R.string.universal_device_offline_header, message);
    }

    public static AlertDialogFragment offlineAlert(FragmentManager fm, int title, int message) {
        AlertDialogFragment alertDialogFragment = new OfflineDialogBuilder(title, message).build();

        // Returned after showing so callers can keep a handle on the dialog.
        alertDialogFragment.show(fm, "alertDialog");

        return alertDialogFragment;
    }

    @Override
    public AlertDialogFragment build() {
        return buildDialog(title,
                message,
                R.string.universal_ok,
                -1,
                null);
    }
}
