/*
 * Works through a post's options menu in the signed-in feed. It likes one post, messages its
 * poster, shares it to another app and flags it, then deletes a post of the user's own, checking
 * each step on screen. At the end it reads the shares back from the server to check the like
 * count, the flag and that the deleted post is gone. Rows are found by their text with row, and
 * dialog items by their string resources with choose.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityFeedPostOptionsTest extends FeedJobs {

    @Test
    public void aLikeAFlagAndTheDeletionOfMyPostReachTheServerAndShowAndThePosterIsMessagedAndThePostShared() throws Exception {
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        waitFor("the feed", () -> feed.getAdapter().getItemCount() == 7);
        // Scrolling to position 2 brings the posts tapped below into the laid-out children, the
        // only views row searches.
        feed.scrollToPosition(2);
        ProgramStart.settle();

        row(feed, "Lunch is served").findViewById(R.id.social_post_like_button).performClick();
        ProgramStart.settle();
        assertTrue(texts(row(feed, "Lunch is served")).contains("Liked · 1"));

        // message the poster: the conversation with Bruno opens
        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.universal_send_direct_message);
        // The conversation's intent may not be recorded at once, so the test polls until one is
        // there before taking it.
        waitFor("the conversation", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent conversation = shadowOf(screen).getNextStartedActivity();
        assertEquals("sendMessage", conversation.getData().getHost());
        // The messaging_users array in the channel_bundle extra must hold exactly one user id, the
        // poster's.
        assertEquals("[u-0002-bruno]", Arrays.toString(conversation.getBundleExtra("channel_bundle").getStringArray("messaging_users")));

        // share it with another app
        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.detail_page_share_share_to_social);
        // The started intent is a chooser; the share intent itself is its EXTRA_INTENT extra.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lunch is served on the terrace today."));

        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.activity_feed_flag_dialog_flag_button);
        // Reopening the options after flagging checks that the dialog now lists the flagged
        // string.
        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        assertTrue(dialogItems().contains(app.getString(R.string.activity_feed_flagged_dialog_flagged_button)));
        // Dismissed so the next options tap opens a new dialog for getLatestDialog to return.
        ShadowDialog.getLatestDialog().dismiss();

        row(feed, "Workshop room B").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.activity_feed_post_delete_post_button);
        assertNull(row(feed, "Workshop room B"));
        // Seven posts less the deleted one.
        assertEquals(6, feed.getAdapter().getItemCount());

        // The like and flag are checked on fp23-5, and fp23-6 must no longer appear among the
        // shares after the deletion.
        JSONObject lunch = post(get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE), "fp23-5");
        assertTrue(lunch.getJSONObject("likes").getBoolean("includesYou"));
        assertEquals(1, lunch.getJSONObject("likes").getInt("totalItems"));
        assertTrue(lunch.getJSONObject("flag").getBoolean("includesYou"));
        assertNull(post(get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE), "fp23-6"));
    }

    /**
     * Returns the object of the first item in the page's items whose object id equals oid, or null
     * when none matches, which is how the deletion is checked; a page without items, or an item
     * without an object or id, throws JSONException.
     */
    private static JSONObject post(JSONObject page, String oid) throws Exception {
        JSONArray items = page.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (oid.equals(items.getJSONObject(i).getJSONObject("object").getString("id"))) {
                return items.getJSONObject(i).getJSONObject("object");
            }
        }
        return null;
    }
}
