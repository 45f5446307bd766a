/*
 * Builds an AlertDialog titled with the badge string. A user who is not authenticated gets a
 * log-in prompt, whose positive button redirects the activity to the login page with both flags
 * false and whose negative button only closes the dialog. Otherwise the message holds the user's
 * display name and display e-mail, each only when it is non-empty.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.User;

/**
 * "My Badge" ({@code nx://myBadge}): shows who the logged in user is at the event
 * (name and e-mail); a user who is not logged in is offered to log in.
 */
public class MyBadgeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.profile_nav_my_badge);

        // The prompt returns before User.getInstance is read, so the badge is built only for an
        // authenticated user.
        if (!AuthenticationHelper.isAuthenticated()) {
            return builder.setMessage(R.string.universal_log_in_to_continue)
                    .setPositiveButton(R.string.universal_login_action,
                            (dialog, which) -> AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false))
                    .setNegativeButton(R.string.universal_cancel, null)
                    .create();
        }

        User user = User.getInstance();
        StringBuilder badge = new StringBuilder();
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            badge.append(user.getDisplayName());
        }
        if (!TextUtils.isEmpty(user.getDisplayEmail())) {
            // The newline goes in only after a name. A lone e-mail has no leading blank line, and
            // with neither value the message is empty.
            if (badge.length() > 0) {
                badge.append('\n');
            }
            badge.append(user.getDisplayEmail());
        }
        return builder.setMessage(badge.toString())
                .setPositiveButton(R.string.universal_close, null)
                .create();
    }
}
