/*
 * Drives the three options of a session page's share dialog, in list order. Option 0 opens the
 * in-app post screen, whose share must reach the event's feed on the server. Option 1 starts a
 * chooser that wraps an email SENDTO with the event's subject. Option 2 starts a chooser that
 * wraps a send intent with the session's text. The test then fires the app's pending intent for
 * SocialSharingReceiver with a chosen component and checks that the receiver gets the session's
 * oid.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.SocialSharingReceiver;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;

import org.junit.Test;

public class ShareTest extends DetailJobs {

    @Test
    public void aSessionIsSharedInTheFeedByEmailAndWithAnotherApp() throws Exception {
        openEvent(true);
        Activity page = openDetail("activities", "ac23-keynote");

        // in the app: the social post screen posts a share of the session
        Activity post = startNext(choose(page, 0));
        assertTrue(post instanceof SocialPostActivity);
        ((android.widget.EditText) post.findViewById(R.id.social_post_edit_box)).setText("See you there");
        post.findViewById(R.id.social_post_share_button).performClick();
        // The post is uploaded in the background, so the newest feed item is polled until it
        // carries the text.
        waitFor("the share in the feed", () -> newestPost().contains("See you there"));
        String share = newestPost();
        // The share must hold both the typed text and the session's oid, which ties the post to
        // this session.
        assertTrue(share, share.contains("See you there") && share.contains("ac23-keynote"));

        // by email
        Intent mail = shadowOf(choose(page, 1)).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("From Northwind Developer Summit 2023", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // to another app: the system tells SocialSharingReceiver which app was chosen
        Intent chooser = shadowOf(choose(page, 2)).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("ac23-keynote"));
        // FLAG_NO_CREATE returns only a pending intent the app already made for
        // SocialSharingReceiver, so a null here fails the test. Sending it with
        // EXTRA_CHOSEN_COMPONENT gives the receiver the picked app.
        PendingIntent.getBroadcast(app, 0, new Intent(app, SocialSharingReceiver.class),
                PendingIntent.FLAG_NO_CREATE)
                .send(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.chat", "Share")));
        ProgramStart.settle();
        // The broadcast the pending intent sent is the last one recorded, so it is read from the
        // end of the list.
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(SocialSharingReceiver.class.getName(), told.getComponent().getClassName());
        assertEquals("ac23-keynote", told.getStringExtra("entity_oid"));
    }

    /** The newest post of the event's feed on the server. */
    private static String newestPost() {
        try {
            return serverGet("/client/v3/user/events/" + PUBLIC_EVENT + "/shares").getJSONArray("items").getJSONObject(0).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps share in the page's menu and the option at the index of the list it offers. */
    private static Activity choose(Activity page, int option) throws Exception {
        // clickMenuItem runs the page's handler for share; settle lets the dialog fragment appear
        // under the tag "alertDialog".
        shadowOf(page).clickMenuItem(R.id.action_share);
        ProgramStart.settle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) page).getSupportFragmentManager()
                .findFragmentByTag("alertDialog")).getDialog();
        ListView options = dialog.getListView();
        // With a null view, the option index serves as both position and id for the list's item
        // listener.
        options.performItemClick(null, option, option);
        ProgramStart.settle();
        // The page is returned because each route starts its activity from it.
        return page;
    }
}
