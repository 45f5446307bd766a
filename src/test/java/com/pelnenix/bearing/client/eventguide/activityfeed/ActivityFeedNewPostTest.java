/*
 * Signs in, opens the event feed and waits for its posts. It then writes a post in the compose
 * dialog and confirms it. The test passes only when the new post is the feed's first row, shown
 * under the poster's name, and also the first item of the shares the server returns for the user.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityFeedNewPostTest extends FeedJobs {

    @Test
    public void aNewPostReachesTheServerAndShowsFirstInTheFeed() throws Exception {
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        // Seven is the count once the feed holds its first two pages, so composing starts from a
        // fully loaded list.
        waitFor("the feed", () -> feed.getAdapter().getItemCount() == 7);

        screen.findViewById(R.id.list_floating_action_button).performClick();
        ProgramStart.settle();
        AlertDialog compose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The only EditText looked for in the dialog's window is the post's text field.
        ProgramStart.find(compose.getWindow().getDecorView(), EditText.class).setText("Meet us at the poster session");
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the feed reloads its first page when the server has the post
        waitFor("the new post", () -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("Meet us at the poster session"));
        assertTrue(texts(feed.getChildAt(0)).startsWith("Alice Moreau"));
        // Read back over HTTP with the user's token; items[0] is taken as the newest share.
        JSONObject newest = get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE).getJSONArray("items").getJSONObject(0);
        assertEquals("Meet us at the poster session", newest.getJSONObject("object").getString("content"));
    }
}
