/*
 * Downloads the public event, resets its opened-before flag and the selected event, and then opens
 * it. It checks that the opening screen finishes and hands the event to the splash, selects it,
 * and records that it has been opened.
 */
package com.pelnenix.bearing.client.eventdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import org.junit.Test;
import org.robolectric.Robolectric;

public class EventOpeningTest extends EventJobs {

    @Test
    public void openingADownloadedEventMigratesItAndHandsItToTheSplash() throws Exception {
        downloadThroughActivity(PUBLIC_EVENT);
        // Cleared so that the true at the end proves the opening set it.
        PreferencesHelper.setHasEventOpenedBefore(PUBLIC_EVENT, false);
        // With no event selected, the final selected-oid check can pass only if the opening set
        // the event.
        Event.setSelectedEvent((Event) null);

        EventOpeningActivity activity = Robolectric.buildActivity(EventOpeningActivity.class,
                EventOpeningActivity.buildEventOpeningIntent(app, PUBLIC_EVENT, "Northwind Developer Summit 2023", null)).setup().get();
        // Opening works off the main thread, so finishing is polled rather than checked once.
        waitFor("the event to open", activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashController.class.getName(), next.getComponent().getClassName());
        Event handedOn = next.getParcelableExtra("com.pelnenix.activeEvent");
        assertNotNull(handedOn);
        assertEquals(PUBLIC_EVENT, handedOn.getOid());
        assertEquals(PUBLIC_EVENT, Event.getSelectedEventOid());
        assertTrue(PreferencesHelper.hasEventOpenedBefore(PUBLIC_EVENT));
    }
}
