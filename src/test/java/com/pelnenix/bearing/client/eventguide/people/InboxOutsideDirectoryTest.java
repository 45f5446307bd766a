package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;

public class InboxOutsideDirectoryTest extends PeopleJobs {

    /** Dana: a user not registered for the event, so not in its attendee directory. */
    private static final String DANA = "tok-dana-c41a77";

    @Test
    public void aConversationOfAUserOutsideTheDirectoryIsNotShownWithEveryAttendee() throws Exception {
        openGuideSignedIn(DANA, "dana.okafor@example.org");
        syncAttendees();
        Activity inbox = composeInInbox();
        // her profile is hidden: the app asks to show it before she writes
        tapDialog(inbox.getString(R.string.messaging_hidden_profile_update_body), android.R.id.button1);
        waitFor("the picker", () -> shadowOf(inbox).peekNextStartedActivity() != null);
        Activity picker = startKept(inbox).get();
        pick(picker, "Bruno Keller");
        optionsMenu(picker).findItem(R.id.action_next).getActionView().performClick();
        ProgramStart.settle();
        send(startKept(picker).get(), "Welcome to the summit!");
        waitFor("the message in Bruno's conversation", () -> conversationsOf(BRUNO).contains("Welcome to the summit!"));

        // the conversation's row in her inbox names no one outside it
        Activity again = open("nx://inbox");
        waitFor("the message in the inbox", () -> ProgramStart.screen(again).contains("Welcome to the summit!"));
        String author = ((TextView) again.findViewById(R.id.messaging_author)).getText().toString();
        assertFalse("Chloe, not in the conversation, is named in it: " + author, author.contains("Chloe"));
    }
}
