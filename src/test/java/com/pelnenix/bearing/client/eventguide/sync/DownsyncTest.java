package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import org.junit.Test;

public class DownsyncTest extends SyncJobs {

    @Test
    public void aRenamedSessionAndANewNotificationReachTheOpenGuideWithinASync() throws Exception {
        openGuide(PUBLIC_EVENT);
        waitFor("the first down-sync", () -> downsyncs.get() > 0);

        JsonObject session = new JsonObject();
        session.addProperty("oid", "ac23-keynote");
        session.addProperty("name", "Keynote: the network is optional");
        server.changeRow(PUBLIC_EVENT, "activities", session);
        String notification = server.sendNotification(PUBLIC_EVENT, "The keynote moves to Hall B", "nx://home").get("oid").getAsString();
        nextDownsync();

        assertEquals("Keynote: the network is optional", SyncObject.findFirstByOid(Session.class, "ac23-keynote").getAsString("name"));
        assertEquals("The keynote moves to Hall B", SyncObject.findFirstByOid(Notification.class, notification).getAsString("message"));
    }
}
