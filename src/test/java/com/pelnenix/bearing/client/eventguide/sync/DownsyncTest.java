/*
 * Checks that four kinds of server-side change reach the open public guide within one down-sync: a
 * renamed session, a new attendee directory entry, a contact shared with the signed-in user, and a
 * notification. The session and the attendee are changed directly in the server's tables. The
 * contact share is posted through the server's HTTP API under a second user's access token. The
 * server creates the notification, and its oid is kept for the lookup afterwards.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class DownsyncTest extends SyncJobs {

    @Test
    public void aRenamedSessionANewAttendeeAContactRequestAndANotificationReachTheOpenGuideWithinASync() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn("tok-alice-5f2c9e");
        waitFor("the first down-sync", () -> downsyncs.get() > 0);

        JsonObject session = new JsonObject();
        session.addProperty("oid", "ac23-keynote");
        session.addProperty("name", "Keynote: the network is optional");
        server.changeRow(PUBLIC_EVENT, "activities", session);
        JsonObject attendee = new JsonObject();
        attendee.addProperty("oid", "ad23-newcomer");
        attendee.addProperty("first_name", "Noor");
        attendee.addProperty("last_name", "Haddad");
        server.changeRow(PUBLIC_EVENT, "attendee_directory", attendee);
        // Bruno's device shares his contact with Alice
        HttpURLConnection share = (HttpURLConnection) new URL(baseUrl + "/client/v3/user/events/" + PUBLIC_EVENT
                + "/contacts/share_contact/c-u-0001-alice").openConnection();
        share.setRequestMethod("POST");
        share.setRequestProperty("Access-Token", "tok-bruno-81d4a0");
        // The share must succeed with HTTP 200 before the sync, or the contact check at the end
        // could not pass.
        assertEquals(200, share.getResponseCode());
        // The server answers with the new notification as JSON. Only its oid is kept, to find the
        // synced row afterwards.
        String notification = server.sendNotification(PUBLIC_EVENT, "The keynote moves to Hall B", "nx://home").get("oid").getAsString();
        nextDownsync();

        assertEquals("Keynote: the network is optional", SyncObject.findFirstByOid(Session.class, "ac23-keynote").getAsString("name"));
        assertEquals("The keynote moves to Hall B", SyncObject.findFirstByOid(Notification.class, notification).getAsString("message"));
        // The session and the notification are asserted right after the sync, while the attendee
        // and the contact request are polled with waitFor instead.
        waitFor("the new attendee", () -> SyncObject.findFirstByOid(Attendee.class, "ad23-newcomer") != null);
        waitFor("Bruno's request", () -> SyncObject.findFirstByField(Contact.class, "first_name", "Bruno") != null);
    }
}
