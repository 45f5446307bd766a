package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;

/**
 * A detail page whose action offered the user to log in first: told when the user went on without logging in
 */
public interface DetailOptionallyLoginCallback {
    void onOptionalLoginIgnored(AlertDialogFragment alertDialogFragment);
}
