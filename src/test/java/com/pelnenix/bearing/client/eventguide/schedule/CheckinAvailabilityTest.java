/*
 * Checks which check-in action MyScheduleHandler offers for a session. It offers CHECKIN when the
 * user has not checked in, and CHECKED_IN once a check-in posted from elsewhere arrives by user
 * aggregate sync. It also offers CHECKIN for a session reached through its schedule item instead
 * of the activity.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;

import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import org.json.JSONObject;
import org.junit.Test;

public class CheckinAvailabilityTest extends ScheduleJobs {

    @Test
    public void aSessionOffersCheckInUntilTheUsersCheckInArrives() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);

        // getNextAvailableCheckinUserAction takes a table name and a record oid, so the same
        // session can be asked about as an activity or as a schedule item.
        assertEquals(AvailableAction.CHECKIN, new MyScheduleHandler().getNextAvailableCheckinUserAction("activities", "ac23-keynote"));

        // Alice checks in at the door, with her other device
        hub("POST", "/client/v3/user/events/" + PUBLIC_EVENT + "/checkins", ALICE, new JSONObject().put("checkin",
                new JSONObject().put("entity_table_name", "activities").put("entity_record_oid", "ac23-keynote")
                        .put("share_type", "CHECKIN")));
        syncUserAggregate();

        assertEquals(AvailableAction.CHECKED_IN, new MyScheduleHandler().getNextAvailableCheckinUserAction("activities", "ac23-keynote"));
    }

    @Test
    public void aSessionInMyScheduleOffersCheckInFromItsScheduleItem() throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        assertEquals(0, MyScheduleHandler.addToSchedule(SyncObject.findFirstByOid(Session.class, "ac23-sync"), false));
        // The schedule item the add created is found by the session's oid, and that item's own oid
        // is what the check-in lookup gets.
        String item = MyScheduleHandler.findScheduleItemBySessionOid("ac23-sync").getOid();

        assertEquals(AvailableAction.CHECKIN, new MyScheduleHandler().getNextAvailableCheckinUserAction("schedule_items", item));
    }
}
