/*
 * Builds a confirmation alert from the fragment's arguments. When the user confirms, it looks up
 * the attendee and sends the share on a background thread, then reports RESULT_OK to the target
 * fragment. The negative button has no listener, so cancelling only closes the alert.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedActionType;


/**
 * Asks the user to confirm sharing their contact info with an attendee
 * (arguments {@code attendeeName}, {@code contactableTableName}, {@code attendeeOid}).
 * On confirmation the share request is sent to the server (retried while offline)
 * and the target fragment gets RESULT_OK.
 */
public class ContactShareConfirmDialogFragment extends DialogFragment {

    private static final String TAG = ContactShareConfirmDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty Bundle fallback keeps the getString calls below working when no arguments were
        // set, and a missing name then formats into the message as an empty string.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String attendeeName = args.getString("attendeeName", "");

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.contact_share_confirm_title)
                .setMessage(getString(R.string.contact_share_confirm_message, attendeeName))
                .setPositiveButton(R.string.contact_share_confirm_action, (dialog, which) -> {
                    shareContact(args.getString("attendeeOid"));
                    // The target gets RESULT_OK right after shareContact returns, even when
                    // shareContact returned early without starting a share.
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }

    private void shareContact(final String attendeeOid) {
        final String eventOid = Event.getSelectedEventOid();
        // Nothing is sent without an attendee oid, a selected event oid and an authenticated user,
        // yet the dialog still closes and reports success.
        if (TextUtils.isEmpty(attendeeOid) || TextUtils.isEmpty(eventOid) || !AuthenticationHelper.isAuthenticated()) {
            return;
        }
        new Thread(() -> {
            // This runs on a separate thread named contactShare; the share and the analytics entry
            // happen only when an attendee with this oid is found.
            Attendee attendee = SyncObject.findFirstByOid(Attendee.class, attendeeOid);
            if (attendee != null) {
                new ContactSharingHandler().shareContact(attendee);
                AnalyticsEngine.logContactShare(TrackedActionType.EVENT_CONTACT_SHARED, User.getInstance().getOid(), attendeeOid);
            }
        }, "contactShare").start();
    }
}
