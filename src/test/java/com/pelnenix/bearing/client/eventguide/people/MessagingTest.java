package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MessagingTest extends PeopleJobs {

    @Test
    public void aMessageReachesTheOtherUserAndTheirReplyShowsUnreadInTheInboxAndIsAnswered() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        ActivityController<? extends Activity> conversation = startConversation("Bruno Keller");

        send(conversation.get(), "See you at the keynote?");
        waitFor("the message in Bruno's conversation", () -> conversationsOf(BRUNO).contains("See you at the keynote?"));

        // The conversation is paused and stopped so that Bruno's reply arrives with no
        // conversation screen showing.
        conversation.pause().stop();
        publishAs(BRUNO, "u-0002-bruno", channelsOf(BRUNO).getJSONObject(0).getString("channel_oid"), "Yes, front row!");
        // Exactly one unread item: Bruno's reply.
        waitFor("the reply to be counted unread", () -> PendingNotificationsCount.getInstance().aggregate() == 1);

        Activity inbox = open("nx://inbox");
        waitFor("the reply in the inbox", () -> ProgramStart.screen(inbox).contains("Yes, front row!"));
        TextView author = inbox.findViewById(R.id.messaging_author);
        // An unread conversation's author is shown in bold.
        assertEquals("the unread reply is bold", Typeface.BOLD, author.getTypeface().getStyle());

        tapRow(inbox, "Yes, front row!");
        waitFor("the conversation", () -> shadowOf(inbox).peekNextStartedActivity() != null);
        Activity answer = startKept(inbox).get();
        // Opening the conversation marks the reply read, and the count drops back to 0.
        waitFor("the reply read", () -> PendingNotificationsCount.getInstance().aggregate() == 0);
        waitFor("the message, then the reply, in the conversation",
                () -> ProgramStart.screen(answer).matches("(?s).*See you at the keynote\\?.*Yes, front row!.*"));
        send(answer, "Saving you a seat");
        waitFor("the answer in Bruno's conversation", () -> conversationsOf(BRUNO).contains("Saving you a seat"));
    }
}
