/*
 * Covers a session's photos while signed in. A photo already on the server opens the gallery's
 * slideshow. A camera capture is played by filling the Uri the app asked the camera to write. The
 * new photo goes through the post screen and then shows in the session's grid under its caption.
 * The page is driven through an ActivityController, so the test can pause and resume it around the
 * camera result.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryDetailFragment;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryDispatchActivity;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SessionPhotosTest extends DetailJobs {

    @Test
    public void sessionPhotosAreBrowsedAndAPhotoTakenIsUploadedAndShownInTheGallery() throws Exception {
        openEvent(true);
        guide.navigateToLaunchItem("nx://detail?tableName=activities&oid=ac23-keynote", null);
        ProgramStart.settle();
        // navigateToLaunchItem only records the start; building DetailActivity from that intent
        // with setup runs create, start and resume, and keeps the controller for the lifecycle
        // steps below.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        DetailActivity page = controller.get();
        ProgramStart.settle();

        // browse: the organizer's photo opens the slideshow
        waitFor("the session's photos", () -> photo(page, "The stage") != null);
        // tap returns the thumbnail's activity, and startNext starts whatever that tap launched.
        Activity slideshow = startNext(tap(photo(page, "The stage")));
        assertTrue(slideshow instanceof GalleryDispatchActivity);
        assertTrue(((GalleryDispatchActivity) slideshow).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof GalleryDetailFragment);
        // The slideshow takes its title from the photo's caption.
        assertEquals("The stage", slideshow.getTitle().toString());

        // take a photo: the device has a camera app, which writes the photo where the app asks and returns
        install(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Earlier start-for-result intents are drained, so the next one read is the chooser the
        // photo button starts.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        page.findViewById(R.id.view_session_detail_buttonbar_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The chooser carries the capture intent as its first initial intent; that intent's
        // EXTRA_OUTPUT is the Uri the app will read the photo from.
        Intent capture = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 640x480 JPEG from ImageIO gives the content resolver real image bytes to return for
        // that Uri.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(app.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(jpeg.toByteArray()));
        // Stopping before the result and starting after it puts the page in the state it has after
        // leaving for another app, so the result is handled in that state.
        controller.pause().stop();
        // The result data is null, so the photo can only come from the output Uri registered
        // above.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        controller.start().resume();
        ProgramStart.settle();

        // share it: the post screen uploads it, and the session's gallery shows it
        Activity post = startNext(page);
        assertTrue(post instanceof SocialPostActivity);
        ((EditText) post.findViewById(R.id.social_post_edit_box)).setText("Full room");
        post.findViewById(R.id.social_post_share_button).performClick();
        // Upload and gallery refresh are asynchronous, so the grid is polled for the new caption.
        waitFor("the photo in the session's gallery", () -> photo(page, "Full room") != null);
        Activity shown = startNext(tap(photo(page, "Full room")));
        assertEquals("Full room", shown.getTitle().toString());
    }

    /** The thumbnail of the session page's photo with the caption, or null. */
    private static View photo(Activity page, String caption) {
        // Cells are matched by the Asset in each tag; a grid not yet inflated yields null, which
        // waitFor treats as not ready.
        GridLayout grid = page.findViewById(R.id.photos_grid_layout);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof Asset && caption.equals(((Asset) tag).getCaption())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static Activity tap(View view) throws Exception {
        // A missing thumbnail fails here with an assertion, not a NullPointerException.
        assertNotNull(view);
        view.performClick();
        ProgramStart.settle();
        // The view's context is its activity, so the caller can ask which activity the tap
        // started.
        return (Activity) view.getContext();
    }
}
