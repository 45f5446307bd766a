/*
 * Shows a non-cancelable dialog that tells the user their access was revoked; its only button logs
 * them out. Logout goes through the hosting GuideActivity when there is one, otherwise through
 * AuthenticationHelper.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.widget.GuideActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;

public class AccessRevokedDialog extends DialogFragment implements TraceFieldInterface {
    /**
     * Tag for adding or finding this fragment, derived from the class's simple name.
     */
    public static final String FRAGMENT_TAG = AccessRevokedDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.universal_ok,
                (dialog, id) -> {
                    // Checks the host activity type at click time, since the dialog may be shown
                    // outside a GuideActivity.
                    if (getActivity() instanceof GuideActivity) {
                        ((GuideActivity) getActivity()).logOut();
                    } else {
                        AuthenticationHelper.logOut(null, null);
                    }
                });
        builder.setTitle(R.string.user_revoked_access_alert_title);
        builder.setMessage(R.string.user_revoked_access_alert_message);
        // Disabling cancel means back or an outside tap cannot dismiss the dialog; only the OK
        // button closes it.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
