package com.pelnenix.bearing.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.model.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrivateEventLoginTest extends EventJobs {

    static final String SUMMIT = "ev-2031-nwsummit";

    @Test
    public void tappingAnEventThatNeedsALoginAsksForItThenDownloadsAndOpensTheEvent() throws Exception {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ProgramStart.settle();
        tapRow(directory, "Northwind Developer Summit 2031");

        SecureLoginPromptFragment prompt = (SecureLoginPromptFragment)
                directory.getSupportFragmentManager().findFragmentByTag(SecureLoginPromptFragment.TAG);
        prompt.getView().findViewById(R.id.secure_login_button).performClick();
        SignInSteps.logInAs(directory, "Alice Moreau");

        assertTrue(User.getInstance().isAuthenticatedInEvent(SUMMIT));
        // the download that waited on the login goes on, then the event opens
        Intent download = shadowOf(directory).getNextStartedActivity();
        assertEquals(EventDownloadingActivity.class.getName(), download.getComponent().getClassName());
        EventDownloadingActivity downloading = Robolectric.buildActivity(EventDownloadingActivity.class, download).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor("the download", downloading::isFinishing);
        Intent splash = shadowOf(downloading).getNextStartedActivity();
        Intent guide = shadowOf(Robolectric.buildActivity(SplashController.class, splash).setup().get()).getNextStartedActivity();
        assertEquals("eventGuide", guide.getData().getHost());
        assertEquals(SUMMIT, guide.getStringExtra("eventOid"));
    }

    /** Taps the row of the directory's list that shows the text, as the user would. */
    static void tapRow(EventDirectoryController directory, String text) throws InterruptedException {
        RecyclerView list = ProgramStart.find(directory.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ProgramStart.screen(directory).contains(text) && contains(list.getChildAt(i), text)) {
                View content = list.getChildAt(i).findViewById(R.id.content_view);
                (content != null ? content : list.getChildAt(i)).performClick();
                ProgramStart.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + ProgramStart.screen(directory));
    }

    private static boolean contains(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
