/*
 * Sets a reminder from a session page and follows it through the system. The alarm is scheduled at
 * the chosen lead time, firing it posts a notification, and sending the notification's content
 * intent starts EventGuideController with a link back to the session. remind is shared with
 * RemovedReminderTest.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;

import java.time.Instant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends ScheduleJobs {

    @Test
    public void aSessionsReminderFiresANotificationThatOpensTheSession() throws Exception {
        openGuide(PUBLIC_EVENT);
        FragmentActivity session = (FragmentActivity) open("nx://detail?tableName=activities&oid=ac23-keynote");

        remind(session, 2); // the third choice: 15 minutes before

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With a single reminder set, the next scheduled alarm is the one it made.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 08:45 UTC is 15 minutes before the keynote's 09:00 UTC start, the start that
        // CalendarExportTest reads back for the same session.
        assertEquals(Instant.parse("2023-09-12T08:45:00Z").toEpochMilli(), alarm.getTriggerAtMs());
        // its time (in 2023) has come: the system delivers the alarm's broadcast
        alarms.fireAlarm(alarm);
        ProgramStart.settle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The first notification in the list is taken as the only one posted, and it must use the
        // app's channel for other notifications.
        assertEquals("com.pelnenix.channel.OtherNotifications", notification.getChannelId());
        notification.contentIntent.send();
        ProgramStart.settle();

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(EventGuideController.class.getName(), guide.getComponent().getClassName());
        // The session arrives as a link in the nx_url_to_open_next extra, while the started
        // component is the guide itself.
        assertTrue(guide.getStringExtra("nx_url_to_open_next").contains("oid=ac23-keynote"));
    }

    /** Taps the session page's reminder button and the choice of the reminder dialog. */
    static void remind(FragmentActivity session, int choice) throws Exception {
        session.findViewById(R.id.view_session_detail_buttonbar_reminder).performClick();
        ProgramStart.settle();
        DialogFragment dialog = (DialogFragment) session.getSupportFragmentManager()
                .findFragmentByTag("SESSION_DETAIL_REMINDER_DIALOG_TAG");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // performItemClick needs the row's view, position and id; choice serves as both position
        // and id, and it must index a row already laid out as a child.
        alert.getListView().performItemClick(alert.getListView().getChildAt(choice), choice, choice);
        ProgramStart.settle();
    }
}
