/*
 * Writes an all-black 640×480 JPEG with ImageIO, takes it as a photo from the feed and shares it
 * with a caption. The test then checks the screen: the feed's top row shows the caption with its
 * image visible. It also checks the server: the newest share listed for the user has an image path
 * under /files/photos/ ending in .jpg.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

public class ActivityFeedPhotoPostTest extends FeedJobs {

    @Test
    public void aPhotoTakenForAPostIsUploadedAndShowsFirstInTheFeed() throws Exception {
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        // Waits for exactly seven items, the feed the server starts with, so the new post arrives
        // on a fully loaded list.
        waitFor("the feed", () -> feed.getAdapter().getItemCount() == 7);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Unlike the broken-photo test, these bytes decode, so the upload can succeed.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        takePhoto(screen, jpeg.toByteArray());

        // the post screen uploads it through the photos' routes, and the feed shows it once it is shared
        Activity post = startNext(screen);
        ((EditText) post.findViewById(R.id.social_post_edit_box)).setText("The poster hall");
        post.findViewById(R.id.social_post_share_button).performClick();
        // The child count is checked first because getChildAt(0) returns null on an empty layout.
        waitFor("the photo post", () -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("The poster hall"));
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.post_image).getVisibility());
        // Index 0 of the server's items is taken as the newest share, the one just posted.
        JSONObject newest = get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE).getJSONArray("items").getJSONObject(0);
        assertTrue(newest.toString(), newest.getJSONObject("object").getString("image").matches(".*/files/photos/.*\\.jpg"));
    }
}
