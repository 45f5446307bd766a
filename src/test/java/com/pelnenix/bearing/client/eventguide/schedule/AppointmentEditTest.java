/*
 * Drives the appointment edit and delete screens end to end. createAppointment has ALICE create an
 * appointment with BRUNO invited. The invitations list's row button then opens the edit form, and
 * the options menu of the appointment page deletes the appointment. After each step the test reads
 * BRUNO's aggregate from the hub through brunosAppointment, so the checks see what the server
 * holds and not the local store.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment;

import org.junit.Test;

public class AppointmentEditTest extends ScheduleJobs {

    @Test
    public void theOrganizerEditsTheAppointmentFromTheInvitationsAndDeletesItFromItsPage() throws Exception {
        createAppointment("Budget review", "Bruno Keller");
        AppCompatActivity invitations = (AppCompatActivity) open("nx://invitations");

        // the organizer's row offers Edit in place of Decline
        row(invitationsList(invitations), "Budget review").findViewById(R.id.decline_button).performClick();
        // settle runs the pending work, so the activity the click started exists before startNext
        // picks it up.
        ProgramStart.settle();
        Activity form = startNext(invitations);
        ((EditText) form.findViewById(R.id.dialog_my_schedule_event_name)).setText("Budget review 2024");
        form.findViewById(R.id.dialog_my_schedule_custom_event_button_submit).performClick();
        ProgramStart.settle();
        // The rename is checked on the hub under BRUNO's token, so this passes only once the edit
        // has been sent to the server and shows in his copy.
        assertNotNull("the new name did not reach Bruno", brunosAppointment("Budget review 2024"));

        // the list shows the new name when opened again
        invitations = (AppCompatActivity) open("nx://invitations");
        // Reopening the screen rebuilds the list, so the row is found by its new name.
        row(invitationsList(invitations), "Budget review 2024").performClick();
        ProgramStart.settle();
        Activity page = startNext(invitations);
        // A bare MenuBuilder lets the test fill the page's options menu itself and select the
        // delete item with no action bar drawn. onCreatePanelMenu must run first, or findItem
        // returns null.
        Menu menu = new MenuBuilder(page);
        page.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        page.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_delete));
        ProgramStart.settle();
        assertNull("the deleted appointment still reaches Bruno", brunosAppointment("Budget review 2024"));
    }

    /**
     * Finds the list inside the InvitationsFragment; fragment() fails the test when the screen
     * shows none.
     */
    private static RecyclerView invitationsList(AppCompatActivity screen) {
        return fragment(screen, InvitationsFragment.class).getView().findViewById(R.id.recycler_list);
    }
}
