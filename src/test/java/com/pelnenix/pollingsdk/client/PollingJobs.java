package com.pelnenix.pollingsdk.client;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.cvent.pollingsdk.PollingSDK;
import com.cvent.pollingsdk.init.SurveyStateUpdate.SurveyStateEnum;

import java.time.Duration;

/**
 * Polls, surveys and live Q&A from the guide of the public event: its session ac23-keynote carries polls, a survey
 * and live Q&A, its person pe23-nadia a survey (stubs/server/data/events/ev-2023-nwsummit.json).
 */
public abstract class PollingJobs extends GuideJobs {

    protected static final String SESSION_PAGE = "nx://detail?tableName=activities&oid=ac23-keynote";

    /** Waits until the polling SDK, started by the guide with the event's respondent token, has the survey's state. */
    protected static void waitForState(long surveyId, SurveyStateEnum state) throws InterruptedException {
        waitFor("survey " + surveyId + " " + state, () -> PollingSDK.getSurveyStates().get(surveyId) == state);
    }

    /** Taps the row of the page's list (in its content area) that shows the text, scrolled to as a user would. */
    protected static void tapRow(Activity page, String text) throws Exception {
        RecyclerView list = ProgramStart.find(page.findViewById(R.id.container), RecyclerView.class);
        // A RecyclerView makes views only for rows on screen, so a row further down cannot be
        // found until it is scrolled to. The loop stops when the text shows or the positions run
        // out.
        for (int position = 0; shown(list, text) == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Advancing the main looper's clock by 100 ms lets the list lay out the scrolled rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        }
        tapText(list, text);
    }

    /** Taps the view that shows the text (or its nearest clickable parent), as a user would. */
    protected static void tapText(View root, String text) throws Exception {
        View view = shown(root, text);
        assertNotNull("nothing shows " + text, view);
        // The text view itself is often not clickable; the click listener sits on an ancestor such
        // as the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Settled so that the work the click started has run before the next step.
        ProgramStart.settle();
    }

    /** Waits until the screen shows the text. */
    protected static void waitForText(Activity screen, String text) throws InterruptedException {
        waitFor("\"" + text + "\"", () -> shown(screen.getWindow().getDecorView(), text) != null);
    }

    /**
     * Depth-first, returning the first match in child order. contentEquals compares characters, so
     * styled text such as a Spanned still matches.
     */
    private static View shown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
