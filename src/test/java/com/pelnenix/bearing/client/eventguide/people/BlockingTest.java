/*
 * Starts a conversation from Bruno's attendee page, sends a message and checks that it reaches
 * Bruno's channel history. Alice then blocks the conversation from its options menu. A later
 * publish by Bruno must be refused by the server and must not appear in Alice's histories, and the
 * message input must be hidden.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import java.io.IOException;

import org.junit.Test;

public class BlockingTest extends PeopleJobs {

    @Test
    public void aConversationBegunOnAnAttendeesPageIsBlockedAndStopsTheOtherUsersMessages() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        // the conversation begins on Bruno's attendee page: PubNub is started by the conversation, not by an inbox
        Activity page = open("nx://detail?tableName=attendees&oid=u-0002-bruno");
        waitFor("Bruno's page", () -> page.findViewById(R.id.view_attendee_detail_buttonbar_message) != null);
        page.findViewById(R.id.view_attendee_detail_buttonbar_message).performClick();
        // Peeks rather than takes the started intent, so that startKept can still consume it.
        waitFor("the picker", () -> shadowOf(page).peekNextStartedActivity() != null);
        Activity picker = startKept(page).get();
        // No attendee is picked before Next; the message is still expected to reach Bruno below.
        optionsMenu(picker).findItem(R.id.action_next).getActionView().performClick();
        ProgramStart.settle();
        Activity conversation = startKept(picker).get();
        send(conversation, "Hello Bruno");
        waitFor("the message in Bruno's conversation", () -> conversationsOf(BRUNO).contains("Hello Bruno"));

        optionsMenu(conversation).performIdentifierAction(R.id.block, 0);
        ProgramStart.settle();
        // The block is complete once the unavailable-messaging view becomes visible.
        waitFor("the blocked conversation", () -> conversation.findViewById(R.id.messaging_unavailable_view).getVisibility() == View.VISIBLE);

        try {
            // Bruno publishes on his first channel; call throws IOException when the server
            // answers with an HTTP error status, because getInputStream fails for such a status.
            publishAs(BRUNO, "u-0002-bruno", channelsOf(BRUNO).getJSONObject(0).getString("channel_oid"), "Are you there?");
            fail("a blocked user's message was taken");
        } catch (IOException refused) {
            // The refused message must also be missing from every channel history of Alice.
            assertFalse(conversationsOf(ALICE).contains("Are you there?"));
        }
        assertEquals(View.GONE, conversation.findViewById(R.id.input).getVisibility());
    }
}
