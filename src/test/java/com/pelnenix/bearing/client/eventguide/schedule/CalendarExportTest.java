/*
 * Exports My Schedule to the device calendar. A session added on the server is synced in, and the
 * export menu item opens a confirm dialog. Once calendar permissions are granted, the app writes
 * the event through CalendarContract, and the test reads the provider back to check the title and
 * start time.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import calendar.CalendarProvider;

public class CalendarExportTest extends ScheduleJobs {

    @Test
    public void mySchedulesSessionsAreWrittenToTheDeviceCalendar() throws Exception {
        // Registers a CalendarProvider under the calendar authority, so Robolectric's content
        // resolver has a place to store the inserted events; the final query reads from it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        scheduledElsewhere("ac23-keynote", "Opening keynote: software that survives the network",
                "2023-09-12 10:00:00.000", "2023-09-12 11:00:00.000");
        AppCompatActivity mySchedule = (AppCompatActivity) open("nx://mySchedule");

        shadowOf(mySchedule).clickMenuItem(R.id.action_export);
        ProgramStart.settle();
        // The dialog is found by the tag export_calendar, and its positive button confirms the
        // export.
        DialogFragment export = (DialogFragment) mySchedule.getSupportFragmentManager().findFragmentByTag("export_calendar");
        ((AlertDialog) export.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the user allows the app to use the calendar
        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // Granting on the shadow app and then calling onRequestPermissionsResult by hand plays the
        // system's answer to the permission request.
        shadowOf(app).grantPermissions(permissions);
        mySchedule.onRequestPermissionsResult(35, permissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ProgramStart.settle();

        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Opening keynote: software that survives the network", events.getString(0));
            // The local 10:00 start comes back as 09:00 UTC, so the event's times are read in a
            // zone one hour ahead of UTC on that date.
            assertEquals(java.time.Instant.parse("2023-09-12T09:00:00Z").toEpochMilli(), events.getLong(1));
        }
    }
}
