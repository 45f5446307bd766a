/*
 * Alice picks Bruno and Chloe in a single conversation and sends one message; each receiver's
 * channel histories must contain it.
 */
package com.pelnenix.bearing.client.eventguide.people;

import org.junit.Test;

public class GroupMessageTest extends PeopleJobs {

    @Test
    public void aGroupMessageReachesEveryReceiver() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();

        // Both names are picked in the same picker, so one message goes to the group.
        send(startConversation("Bruno Keller", "Chloe Dubois").get(), "Lunch together?");

        waitFor("the message in Bruno's conversation", () -> conversationsOf(BRUNO).contains("Lunch together?"));
        waitFor("the message in Chloe's conversation", () -> conversationsOf(CHLOE).contains("Lunch together?"));
    }
}
