/*
 * Sets a reminder on a session, then picks the first choice of the same dialog. It checks that the
 * scheduled alarm is gone and that no Reminder record for the session remains.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemovedReminderTest extends ScheduleJobs {

    @Test
    public void aRemovedReminderLeavesNoAlarm() throws Exception {
        openGuide(PUBLIC_EVENT);
        FragmentActivity session = (FragmentActivity) open("nx://detail?tableName=activities&oid=ac23-keynote");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        ReminderTest.remind(session, 2);
        // The alarm is counted first, so the later zero shows a removal and not an alarm that was
        // never made.
        assertEquals(1, alarms.getScheduledAlarms().size());

        ReminderTest.remind(session, 0); // no reminder

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(Reminder.reminderForRemindable(SyncObject.findFirstByOid(Session.class, "ac23-keynote")));
    }
}
