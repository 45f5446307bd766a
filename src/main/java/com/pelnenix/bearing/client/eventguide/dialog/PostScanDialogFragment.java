/*
 * Shows the actions available after a QR scan, carries out the one the user picks, then finishes
 * the hosting activity. The argument bundle supplies the raw scan text and the item labels. Each
 * tap is matched on its label text, so labels must equal the strings in the switch. Adding a
 * contact parses a MECARD, reuses a stored contact with the same display email or saves a new one,
 * and opens it by its nx url. Following a link opens web or app urls, and cancelling starts the
 * scanner again with the active event.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.controller.QRScanController;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

@SuppressWarnings("unused")
public class PostScanDialogFragment extends DialogFragment implements TraceFieldInterface {

    private static final String TAG = PostScanDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        // Get args passed
        String scanResult = getArguments().getString("scanResult");
        // Read with a cast, so the stored value must be a String array. It may be null, which is
        // why the click handler checks it before indexing.
        final String[] items = (String[]) getArguments().get("dialogItems");


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (items != null) {
                    String s = items[which];

                    // A label matching none of the cases does nothing here but still reaches
                    // finish() below.
                    switch (s) {
                        case "Add as Contact":
                            addAsContact(scanResult, PostScanDialogFragment.this.getActivity());
                            break;
                        case "Follow Link":
                            // For any type of results, if the QR is representing a URL,
                            // it navigate to that page
                            if (!TextUtils.isEmpty(scanResult)) {
                                IntentBuilder intentBuilder = new IntentBuilder();

                                // Only http and https strings take the web url path; any other
                                // non-empty text is treated as an app url.
                                if (URLUtil.isHttpUrl(scanResult) || URLUtil.isHttpsUrl(scanResult))
                                {
                                    // When no intent can be built from the url,
                                    // NullIntentException skips starting an activity, and the
                                    // toast below still follows.
                                    try {
                                        Intent intent = intentBuilder.buildIntentFromUrl(
                                                PostScanDialogFragment.this.getActivity(), scanResult);
                                        startActivity(intent);
                                    } catch (NullIntentException e) {
                                    }
                                } else {
                                    Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(
                                            PostScanDialogFragment.this.getActivity(), scanResult);
                                    startActivity(intent);
                                }
                                showToast("Details: '" + scanResult + "'");
                            }
                            break;
                        case "Cancel": {

                            //Restart QRScanController
                            Bundle bundle = new Bundle();
                            // The scanner is restarted with the active event as an extra.
                            // FLAG_ACTIVITY_NEW_TASK lets it start apart from this activity, which
                            // finishes right after.
                            bundle.putParcelable("com.pelnenix.activeEvent", ActiveEventHelper.getActiveEvent(getActivity()));
                            Intent intent = new Intent(getActivity(), QRScanController.class);
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }

                //Finish this activity
                getActivity().finish();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Only text starting with MECARD is handled. Anything else, or an empty nx url, ends with a
     * toast of the raw scan text. A MECARD that fails to parse returns early with no toast at all.
     */
    private void addAsContact(String scanResult, Context context) {
        boolean executed = false;

        // if this is MECARD
        if (scanResult.startsWith("MECARD")) {
            Contact contact = Contact.fromMecard(scanResult);
            String criteria = "";

            if (contact == null) {
                return;
            }

            String displayEmail = contact.getDisplayEmail();

            // Doubling single quotes keeps the email a single SQL literal, so a'b becomes 'a''b'.
            // Without an email, no lookup is made and the contact is saved as new.
            if (displayEmail != null) {
                // escape single quotes so scanned content cannot alter the query
                criteria = " display_email = '" + displayEmail.replace("'", "''") + "'";
            }

            Contact existingContact = null;

            if (!TextUtils.isEmpty(criteria)) {
                // A failed query is logged and treated as no match, so the scanned contact is then
                // saved as new.
                try {
                    existingContact = Contact.findFirstByCriteria(Contact.class, criteria);
                } catch (SQLException e) {
                    CCLogger.error(TAG, "there was an error while trying to query for contacts. This might be due to a malformed SQL query.");
                }
            }

            String fullNameWithSuffix = contact.fullNameWithSuffix();

            // When a match exists, the stored contact replaces the parsed one, so the nx url below
            // points at the record already saved.
            if (existingContact == null) {
                try {
                    contact.save();
                    showToast(this.getResources().getString(R.string.contacts_my_contacts_added, fullNameWithSuffix));
                } catch (Exception e) {
                    CCLogger.error(TAG, "onActivityResult", "An error occured while saving contact information.", e);
                }
            } else {
                // load up existing contact
                contact = existingContact;

                showToast(this.getResources().getString(R.string.contacts_my_contacts_exists, fullNameWithSuffix));
            }

            // open contact, in a new intent
            String nxurl = new ContactSharingHandler().getNxUrlForContact(contact.getOid());
            // executed only reflects whether an nx url was produced. The return intent is started
            // either way, carrying the url as an extra for the next screen.
            executed = !TextUtils.isEmpty(nxurl);
            IntentBuilder intentBuilder = new IntentBuilder();
            Intent intent = intentBuilder.buildEventGuideReturnIntent(getContext());
            intent.putExtra("nx_url_to_open_next", nxurl);
            startActivity(intent);
        }

        // show scan details
        if (!executed)
            showToast("Details: '" + scanResult + "'");
    }

    public void showToast(String message) {
        // Empty or null messages are ignored.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        final Toast tag = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        // Shown at the top of the screen with a vertical offset of 20 pixels.
        tag.setGravity(Gravity.TOP, 0, 20);
        tag.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
    }
}
