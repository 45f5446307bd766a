/*
 * Bruno shares his contact with Alice, Alice accepts it on the server, and the contacts are synced
 * to the device. The first export must write Bruno to the phone's contacts provider exactly once.
 * The second export of the same contact must switch the screen to
 * DuplicateContactListExportFragment. export() goes through the options menu, picks the first
 * account in the account list dialog, taps the confirm button and then confirms the dialog that
 * shows the multiple-contact message.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.export.DuplicateContactListExportFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContactExportTest extends PeopleJobs {

    @Test
    public void theExportWritesTheContactsToThePhoneAndShowsTheDuplicates() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        call("POST", "/client/v3/user/events/" + PUBLIC_EVENT + "/contacts/share_contact/c-u-0001-alice", BRUNO, "{}");
        call("PUT", "/client/v3/user/events/" + PUBLIC_EVENT + "/contacts/accept/cs-1", ALICE, null);
        syncContacts();
        // The export reads and writes the phone's contacts, so both permissions are granted before
        // the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Activity contacts = open("nx://contacts");
        waitFor("Bruno among the contacts", () -> ProgramStart.screen(contacts).contains("Bruno Keller"));

        export(contacts);
        try (Cursor names = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + " = ?", new String[] {"Bruno"}, null)) {
            // Exactly one name row with given name Bruno, so the first export wrote him once.
            assertEquals(1, names.getCount());
        }

        export(contacts);
        assertTrue(((FragmentActivity) contacts).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof DuplicateContactListExportFragment);
    }

    /** The export menu, the phone's account, the confirmation. */
    private void export(Activity contacts) throws Exception {
        contacts.invalidateOptionsMenu();
        contacts.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(contacts).findItem(R.id.action_export));
        ProgramStart.settle();
        ListView accounts = null;
        // The last shown dialog that is still showing and holds a ListView is the account list; if
        // there is none, accounts stays null and the click below throws NullPointerException.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            accounts = dialog.isShowing() && dialog.findViewById(android.R.id.list) instanceof ListView ? dialog.findViewById(android.R.id.list) : accounts;
        }
        // Clicks the first account, passing the row's rendered view.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        ProgramStart.settle();
        contacts.findViewById(R.id.cc_my_contacts_export_confirm_button).performClick();
        ProgramStart.settle();
        // The final confirmation is found by the multiple-contact message and accepted with its
        // positive button.
        tapDialog(contacts.getString(R.string.contacts_my_contacts_export_confirm_multiple_message), android.R.id.button1);
    }
}
