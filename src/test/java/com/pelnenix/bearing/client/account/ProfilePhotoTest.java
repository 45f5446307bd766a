/*
 * Registers a gallery activity that answers image requests, then logs in from the directory
 * drawer's account list. Next it picks a photo through the drawer's photo item and waits for the
 * user's icon URL to move to the avatar path. Finally it checks that this URL serves exactly the
 * bytes written to the picked file.
 */
package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ProfilePhotoTest extends EventJobs {

    @Test
    public void aPhotoPickedFromTheDrawerBecomesTheUsersAvatar() throws Exception {
        // the device has a gallery app that picks images
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        // The activity and its filter let the photo request resolve on the shadowed package
        // manager. The filter matches ACTION_GET_CONTENT for any image type in both the openable
        // and default categories.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        ActivityController<EventDirectoryController> controller = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EventDirectoryController directory = controller.get();
        ProgramStart.settle();
        SignInSteps.tapAccountItem(directory, "Log In");
        SignInSteps.press(directory, "United States");
        SignInSteps.logInAs(directory, "Alice Moreau");
        // Pauses and resumes the directory after the login result has been handed back, as happens
        // when the login screen covers the directory and then leaves.
        controller.pause().resume();

        SignInSteps.tapAccountItem(directory, "Edit Profile Photo");
        // The photo item starts an activity for a result; the test answers that same request as
        // the gallery would.
        ShadowActivity.IntentForResult chooser = shadowOf(directory).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        // The content does not matter; it only has to come back byte for byte from the avatar URL.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // RESULT_OK with a file URI in the data plays the gallery's answer to the chooser intent.
        shadowOf(directory).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The new icon URL appears only after the upload has been handled, so the test polls for
        // the avatar path before downloading that URL and comparing it with the file.
        waitFor("the new avatar", () -> User.getInstance().getUserIconUrl().endsWith("/client/v3/user/avatar/u-0001-alice"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                new URL(User.getInstance().getUserIconUrl()).openStream().readAllBytes());
    }
}
