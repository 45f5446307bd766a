package com.pelnenix.bearing.client.eventguide.people;

import android.app.Activity;

import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MessagingTest extends PeopleJobs {

    @Test
    public void aMessageReachesTheOtherUserAndTheirReplyIsCountedUnread() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        ActivityController<? extends Activity> conversation = startConversation("Bruno Keller");

        send(conversation.get(), "See you at the keynote?");
        waitFor("the message in Bruno's conversation", () -> conversationsOf(BRUNO).contains("See you at the keynote?"));

        conversation.pause().stop();
        publishAs(BRUNO, "u-0002-bruno", channelsOf(BRUNO).getJSONObject(0).getString("channel_oid"), "Yes, front row!");
        waitFor("the reply to be counted unread", () -> PendingNotificationsCount.getInstance().aggregate() == 1);
    }
}
