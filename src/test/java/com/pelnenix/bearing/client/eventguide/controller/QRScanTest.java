/*
 * Feeds two scanned codes to the scan screen as the scanner app's result. A MECARD must be stored
 * as a contact and opened through the guide, and an nx link must open its screen in a
 * FragmentController. The scan helper opens the scan screen, checks the scan intent's action,
 * returns the code as SCAN_RESULT and picks the first choice of the dialog that follows.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.Contact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QRScanTest extends GuideJobs {

    @Test
    public void aScannedMecardBecomesAContactAndAScannedLinkOpens() throws Exception {
        openGuide(MUSEUM);

        Activity scanner = scan("MECARD:N:Silva,Rita;EMAIL:rita.silva@example.com;;");
        Intent guide = shadowOf(scanner).getNextStartedActivity();
        // The contact is looked up by the email from the card, and the URL the guide is to open
        // next must carry its oid.
        Contact contact = Contact.findFirstByCriteria(Contact.class, "display_email = 'rita.silva@example.com'");
        assertNotNull(contact);
        assertTrue(guide.getStringExtra("nx_url_to_open_next").contains(contact.getOid()));

        scanner = scan("nx://sponsors");
        // The started intent is launched to check which activity class it resolves to.
        assertEquals(FragmentController.class, start(shadowOf(scanner).getNextStartedActivity()).getClass());
    }

    /** Opens the scan screen, hands it the scanner app's result as the system would and takes the dialog's first choice. */
    private Activity scan(String code) throws Exception {
        Activity scanner = open("nx://qrScan");
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ProgramStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ProgramStart.settle();
        return scanner;
    }
}
