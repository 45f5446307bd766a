package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ActivityFeedPostOptionsTest extends FeedJobs {

    @Test
    public void aLikeAFlagAndTheDeletionOfMyPostReachTheServerAndShow() throws Exception {
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        waitFor("the feed", () -> feed.getAdapter().getItemCount() == 7);
        feed.scrollToPosition(2);
        ProgramStart.settle();

        row(feed, "Lunch is served").findViewById(R.id.social_post_like_button).performClick();
        ProgramStart.settle();
        assertTrue(texts(row(feed, "Lunch is served")).contains("Liked · 1"));

        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.activity_feed_flag_dialog_flag_button);
        row(feed, "Lunch is served").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        assertTrue(dialogItems().contains(app.getString(R.string.activity_feed_flagged_dialog_flagged_button)));
        ShadowDialog.getLatestDialog().dismiss();

        row(feed, "Workshop room B").findViewById(R.id.social_post_options_button).performClick();
        ProgramStart.settle();
        choose(R.string.activity_feed_post_delete_post_button);
        assertNull(row(feed, "Workshop room B"));
        assertEquals(6, feed.getAdapter().getItemCount());

        JSONObject lunch = post(get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE), "fp23-5");
        assertTrue(lunch.getJSONObject("likes").getBoolean("includesYou"));
        assertEquals(1, lunch.getJSONObject("likes").getInt("totalItems"));
        assertTrue(lunch.getJSONObject("flag").getBoolean("includesYou"));
        assertNull(post(get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE), "fp23-6"));
    }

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
