/*
 * Writes a note on a session's detail page and waits until the server lists it. It then opens the
 * notes screen to find the note beside the session's title, exports it through a send intent and
 * deletes it through the confirm dialog. The server is polled through notes, which reads the
 * user's notes over HTTP and turns any failure into an AssertionError so the test fails.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyNotesTest extends FeedJobs {

    private static final String NOTES = "/client/v3/user/events/" + PUBLIC_EVENT + "/notes";

    @Test
    public void aNoteWrittenOnASessionIsListedExportedByEmailAndDeleted() throws Exception {
        openGuideSignedIn(ALICE);
        Activity session = open("nx://detail?tableName=activities&oid=ac23-keynote");
        // The note button is only found once the detail page has loaded, hence the wait before
        // tapping it.
        waitFor("the session's page", () -> session.findViewById(R.id.view_basic_detail_buttonbar_note) != null);
        session.findViewById(R.id.view_basic_detail_buttonbar_note).performClick();
        ProgramStart.settle();
        Activity editor = startNext(session);
        // the stand-in's store outlives a test: this note is told apart by its time
        String text = "Ask about offline conflicts at " + System.currentTimeMillis();
        // The EditText and the Button found inside the editor's container are the note's text
        // field and the button that sends it.
        ProgramStart.find(editor.findViewById(R.id.container), EditText.class).setText(text);
        ProgramStart.find(editor.findViewById(R.id.container), Button.class).performClick();
        waitFor("the note on the server", () -> notes().contains(text));

        Activity notes = open("nx://notes");
        assertTrue(notes instanceof MyNotesActivity);
        RecyclerView list = ProgramStart.find(notes.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(texts(list.getChildAt(0)).contains(text));
        assertTrue(texts(list.getChildAt(0)).contains("Opening keynote: software that survives the network"));

        shadowOf(notes).clickMenuItem(R.id.action_export);
        Intent chooser = shadowOf(notes).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The export text puts the session's title on the line before the note's text.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Opening keynote: software that survives the network\n" + text));

        list.getChildAt(0).findViewById(R.id.action_delete).performClick();
        ProgramStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the note deleted on the server", () -> !notes().contains(text));
        ProgramStart.settle();
        // After deletion the list may be empty, or its first row may belong to another note.
        assertTrue(list.getChildCount() == 0 || !texts(list.getChildAt(0)).contains(text));
    }

    /**
     * Returns the notes array of the server's answer as JSON text, which the waits search with
     * contains.
     */
    private static String notes() {
        try {
            JSONObject answer = get(NOTES, ALICE);
            return answer.getJSONArray("notes").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
