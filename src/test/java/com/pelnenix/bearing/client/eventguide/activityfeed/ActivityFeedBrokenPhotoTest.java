/*
 * Signs in, waits for the feed, takes a "photo" whose bytes are plain text and shares a post with
 * it. It passes once the post screen's callback logs that the photo upload failed.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import android.app.Activity;
import android.widget.EditText;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

public class ActivityFeedBrokenPhotoTest extends FeedJobs {

    @Test
    public void aPhotoThatCannotBeDecodedFailsItsUploadAndThePostScreenIsTold() throws Exception {
        // the device's decoder reads no bitmap from data that is not an image, as a phone's does
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        waitFor("the feed", () -> fragment(screen, ActivityFeedFragment.class).getRecyclerView().getAdapter().getItemCount() > 0);

        // the camera app wrote a broken file
        takePhoto(screen, "not a photo".getBytes(StandardCharsets.UTF_8));
        // The screen that the feed started after the photo was taken: the post screen.
        Activity post = startNext(screen);
        ((EditText) post.findViewById(R.id.social_post_edit_box)).setText("The coffee queue");
        post.findViewById(R.id.social_post_share_button).performClick();
        // The failure is visible only in the log under the tag SocialPostCallback; waitFor
        // re-reads the log after each idle of the main looper.
        waitFor("the post screen's callback to hear of the failure", () -> ShadowLog.getLogsForTag("SocialPostCallback")
                .stream().anyMatch(log -> log.msg.contains("Photo upload failed")));
    }
}
