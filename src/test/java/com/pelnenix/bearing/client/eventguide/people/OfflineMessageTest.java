/*
 * Cuts the device's network, then sends a message in a conversation with Bruno. The offline toast
 * must be shown, and Bruno's channel histories must not contain the message.
 */
package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pelnenix.bearing.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfflineMessageTest extends PeopleJobs {

    @Test
    public void aMessageSentWhileOfflineIsNotSentAndTheUserIsTold() throws Exception {
        openGuideSignedIn(ALICE, ALICE_IDENT);
        syncAttendees();
        Activity conversation = startConversation("Bruno Keller").get();

        // With no active network info, the device counts as offline from this point on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(conversation, "Are we still on?");

        assertEquals(app.getString(R.string.messaging_errors_device_offline), ShadowToast.getTextOfLatestToast());
        // The server histories lack the message, so nothing was sent while offline.
        assertFalse(conversationsOf(BRUNO).contains("Are we still on?"));
    }
}
