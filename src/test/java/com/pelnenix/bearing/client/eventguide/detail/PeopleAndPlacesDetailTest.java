/*
 * Opens the detail page of each kind of item: person, organization, two locations, a content page
 * and an attendee. On each it checks the title and one line of shown text. On the person and
 * organization pages it taps the contact links and checks the intent each one starts, with the
 * matching app installed first.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelnenix.bearing.R;

import org.junit.Test;

public class PeopleAndPlacesDetailTest extends DetailJobs {

    @Test
    public void speakerExhibitorLocationPageAndAttendeePagesShowTheirItemAndContactLinks() throws Exception {
        openEvent(true);

        Activity speaker = openDetail("people", "pe23-nadia");
        assertEquals("Nadia Costa", speaker.getTitle().toString());
        assertTrue(texts(speaker).toString(), texts(speaker).contains("Nadia works on offline-first mobile apps."));
        // The mail action is registered for the mailto scheme before the address is tapped, so the
        // intent has an activity that takes it.
        install(Intent.ACTION_SENDTO, "mailto");
        tap(speaker.getWindow().getDecorView(), "nadia.costa@example.org");
        Intent mail = shadowOf(speaker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL is a string array; Arrays.toString turns it into one bracketed string, so
        // the single address is checked in one comparison.
        assertEquals("[nadia.costa@example.org]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        Activity exhibitor = openDetail("organizations", "or23-tidewater");
        assertEquals("Tidewater Labs", exhibitor.getTitle().toString());
        assertTrue(texts(exhibitor).toString(), texts(exhibitor).contains("Tools for apps that keep working offline."));
        // The dialer for tel and a browser for https are both installed, so each link tapped below
        // has an app to take it.
        install(Intent.ACTION_DIAL, "tel");
        install(Intent.ACTION_VIEW, "https");
        tap(exhibitor.getWindow().getDecorView(), "+351 21 555 0100");
        // The number goes into the tel: Uri exactly as shown, spaces included.
        assertEquals("tel:+351 21 555 0100", shadowOf(exhibitor).getNextStartedActivity().getDataString());
        tap(exhibitor.getWindow().getDecorView(), "https://example.org/tidewater");
        assertEquals("https://example.org/tidewater", shadowOf(exhibitor).getNextStartedActivity().getDataString());
        // This link is a button found by id, not by text; the intent carries the organization's
        // profile URL.
        exhibitor.findViewById(R.id.detail_linkedin_button).performClick();
        assertEquals("https://www.linkedin.com/company/tidewater", shadowOf(exhibitor).getNextStartedActivity().getDataString());

        Activity location = openDetail("locations", "lo23-hall-a");
        assertEquals("Hall A", location.getTitle().toString());
        assertTrue(texts(location).toString(), texts(location).contains("Ground floor, main entrance"));
        // A second location from the same table must get its own title, not the first page's.
        Activity room = openDetail("locations", "lo23-room-3");
        assertEquals("Room 3", room.getTitle().toString());

        Activity page = openDetail("pages", "pg23-venue");
        assertEquals("Getting to the venue", page.getTitle().toString());
        assertTrue(texts(page).toString(), texts(page).contains("Metro line red to Oriente, then five minutes on foot."));

        // This check runs with the signed-in session from openEvent(true).
        Activity attendee = openDetail("attendees", "at23-alice");
        assertEquals("Alice Moreau", attendee.getTitle().toString());
        assertTrue(texts(attendee).toString(), texts(attendee).contains("Product Manager"));
    }
}
