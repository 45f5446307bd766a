package com.pelnenix.bearing.client.eventguide.dialog;

import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;

/**
 * An alert about access to content: log in to continue, access revoked, connection needed...
 * (see {@link AccessDialogBuilder}). Alerts that force an action are not cancelable.
 */
public class AccessDialog extends AlertDialogFragment {
    private static final String ARG_TYPE = "accessType";

    public static AccessDialog buildDialog(int titleResId, int messageResId, int positiveResId,
                                           DialogOnClickListener listener) {
        return buildDialog(titleResId, messageResId, positiveResId, -1, listener, true);
    }

    /**
     * @param negativeResId the negative button's text, or -1 for no negative button
     * @param cancelable    whether the user may dismiss the alert without choosing a button
     */
    public static AccessDialog buildDialog(int titleResId, int messageResId, int positiveResId, int negativeResId,
                                           DialogOnClickListener listener, boolean cancelable) {
        AccessDialog dialog = new AccessDialog();
        dialog.setArguments(titleResId, messageResId, positiveResId, negativeResId);
        dialog.setDelegate(listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Records what the alert is about.
     */
    public void setType(AccessDialogBuilder.Type type) {
        getArguments().putSerializable(ARG_TYPE, type);
    }
}
