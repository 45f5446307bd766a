/*
 * Sends a message so the inbox has a conversation, then stops the server and reopens the inbox.
 * The test passes once that inbox stops loading and shows the empty-set title.
 */
package com.pelnenix.bearing.client.eventguide.people;

import android.app.Activity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import java.net.URI;

import org.junit.Test;

public class OfflineInboxTest extends PeopleJobs {

    @Test
    public void theInboxOpenedWhileTheServerIsUnreachableStopsLoadingAndShowsItsEmptyState() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        // Reaching the inbox through a real conversation means the inbox has a row to load before
        // the server goes away.
        send(startConversation("Bruno Keller").get(), "Lunch after the keynote?");
        Activity inbox = open("nx://inbox");
        waitFor("the message in the inbox", () -> ProgramStart.screen(inbox).contains("Lunch after the keynote?"));

        // the server cannot be reached: the conversation's history cannot be fetched
        server.stop();
        try {
            Activity offline = open("nx://inbox");
            waitFor("the inbox's empty state", () -> ProgramStart.screen(offline)
                    .contains("(empty) " + app.getString(R.string.my_messages_empty_set_title)));
        } finally {
            // Restarts on the same port as baseUrl in finally, so the class's stopServer finds a
            // running server even if the wait failed.
            server.start(URI.create(baseUrl).getPort());
        }
    }
}
