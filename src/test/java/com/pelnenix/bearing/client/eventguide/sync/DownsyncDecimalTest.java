/*
 * Checks that a decimal latitude changed on the server survives a down-sync. After the first sync
 * the location row's latitude is set to 38.7, and after the next sync the stored value must equal
 * that Double exactly.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.SyncObject;

import org.junit.Test;

public class DownsyncDecimalTest extends SyncJobs {

    @Test
    public void aLocationsDecimalLatitudeIsKeptBySync() throws Exception {
        openGuide(PUBLIC_EVENT);
        waitFor("the first down-sync", () -> downsyncs.get() > 0);

        JsonObject location = new JsonObject();
        location.addProperty("oid", "lo23-hall-a");
        location.addProperty("latitude", 38.7);
        server.changeRow(PUBLIC_EVENT, "locations", location);
        nextDownsync();

        assertEquals(Double.valueOf(38.7), SyncObject.findFirstByOid(Location.class, "lo23-hall-a").getLatitude());
    }
}
