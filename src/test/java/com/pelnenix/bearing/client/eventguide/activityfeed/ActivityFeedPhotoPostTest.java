/*
 * Follows a photo post from the feed's compose dialog to the server. A camera activity is
 * registered with the package manager so the app's capture intent can resolve. The dialog's
 * neutral button then opens a chooser whose first initial intent carries the output Uri. The test
 * backs that Uri with a generated 640 by 480 JPEG, returns RESULT_OK, fills in the post screen and
 * shares. It then checks that the feed's first row shows the text with a visible image, and that
 * the server's newest share has an image path under files/photos ending in .jpg.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ActivityFeedPhotoPostTest extends FeedJobs {

    @Test
    public void aPhotoTakenForAPostIsUploadedAndShowsFirstInTheFeed() throws Exception {
        openGuideSignedIn(ALICE);
        Activity screen = open("nx://eventCompass");
        RecyclerView feed = fragment(screen, ActivityFeedFragment.class).getRecyclerView();
        waitFor("the feed", () -> feed.getAdapter().getItemCount() == 7);

        // the device has a camera app, which writes the photo where the app asks and returns
        ComponentName camera = new ComponentName("org.example.camera", "Main");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // Both the activity and its filter for ACTION_IMAGE_CAPTURE with the default category are
        // needed for an implicit capture intent to find a match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // Drains every started-for-result intent recorded so far, so the next one read is the
        // chooser opened by the neutral button and not an earlier screen.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        screen.findViewById(R.id.list_floating_action_button).performClick();
        ProgramStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ProgramStart.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The camera intent is taken from index 0 of the chooser's EXTRA_INITIAL_INTENTS; its
        // EXTRA_OUTPUT is the Uri where the app expects the photo.
        Intent capture = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // After this, reading that Uri through the content resolver yields the JPEG bytes, as if
        // the camera had written the photo there.
        shadowOf(app.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries no data Intent, because the photo is looked for at the output Uri.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ProgramStart.settle();

        // the post screen uploads it through the photos' routes, and the feed shows it once it is shared
        Activity post = startNext(screen);
        ((EditText) post.findViewById(R.id.social_post_edit_box)).setText("The poster hall");
        post.findViewById(R.id.social_post_share_button).performClick();
        waitFor("the photo post", () -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("The poster hall"));
        // The first row's image view must be visible, not only the post's text present.
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.post_image).getVisibility());
        JSONObject newest = get("/client/v3/user/events/" + PUBLIC_EVENT + "/shares", ALICE).getJSONArray("items").getJSONObject(0);
        assertTrue(newest.toString(), newest.getJSONObject("object").getString("image").matches(".*/files/photos/.*\\.jpg"));
    }
}
