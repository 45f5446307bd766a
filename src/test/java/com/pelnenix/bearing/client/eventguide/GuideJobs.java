package com.pelnenix.bearing.client.eventguide;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.EventJobs;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.robolectric.Robolectric;

/**
 * The event guide's jobs: the event is downloaded and opened as a tap in the directory does it, each screen
 * that follows started as the system would, up to the guide; {@link #open(String)} then follows a link
 * through the guide's own navigation (its access handler and IntentBuilder), resolved through the manifest;
 * {@link #tap(View, String)} taps what shows a text.
 */
public abstract class GuideJobs extends EventJobs {

    protected static final String MUSEUM = "ev-museum-collection";

    protected EventGuideController guide;
    /**
     * Kept for closeEvent, which closes this event's database after the test.
     */
    private String openedEvent;

    /** Downloads and opens the event, following the screens it leads to, and returns its guide. */
    protected EventGuideController openGuide(String eventOid) throws Exception {
        openedEvent = eventOid;
        // Clears any selected event, so a leftover one cannot be opened instead.
        Event.setSelectedEvent((Event) null);
        Intent next = downloadThroughActivity(eventOid);
        // Follows at most four hops past the download and stops once the guide is reached. If it
        // never is, guide stays null.
        for (int hop = 0; hop < 4 && guide == null; hop++) {
            Activity screen = start(next);
            if (screen instanceof EventGuideController) {
                guide = (EventGuideController) screen;
            } else {
                next = shadowOf(screen).getNextStartedActivity();
                assertNotNull(screen.getClass().getSimpleName() + " handed on to nothing", next);
            }
        }
        return guide;
    }

    /** Opens the link from the guide as a launch item does, and returns the screen that the system starts. */
    protected Activity open(String nxUrl) throws Exception {
        guide.navigateToLaunchItem(nxUrl, null);
        ProgramStart.settle();
        return startNext(guide);
    }

    /** Starts the activity that the screen asked for last (it must be one of the app's). */
    protected Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        return start(next);
    }

    /** Starts the activity that the manifest resolves the intent to, and lets it work. */
    protected Activity start(Intent intent) throws Exception {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity of the app for " + intent, target);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ProgramStart.settle();
        return screen;
    }

    /** Taps the view that shows the text (or its nearest clickable parent), as a user would. */
    protected static void tap(View root, String text) throws Exception {
        View view = findText(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs to the nearest clickable ancestor. It stops at a row of an AdapterView, whose
        // taps the list handles, or at the root.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            // a row of a list: the list handles the tap
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // Passes the row's position and its adapter id, as a real tap on the row would.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        ProgramStart.settle();
    }

    protected static View findText(View view, String text) {
        // Only shown views match, so hidden copies of the text are skipped. The search is
        // depth-first, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Work of the app that a test runs as a set-up step. */
    protected interface Work {
        void run() throws Exception;
    }

    /** Runs the app's work off the main thread (its answers come back through the main looper); its failure is the test's. */
    protected static void inBackground(String what, Work work) throws Exception {
        // An exception in the worker thread is kept and rethrown on the test thread, where JUnit
        // sees it. Errors that are not Exceptions are not caught.
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        // waitFor keeps idling the main looper, so work that waits for answers from the main
        // thread can still end.
        waitFor(what, () -> !thread.isAlive());
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** @return the fragment that the screen shows in its content area */
    protected static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void closeEvent() {
        // EventJobs.tearDown already closes PUBLIC_EVENT's database, so this closes only another
        // opened event.
        if (openedEvent != null && !PUBLIC_EVENT.equals(openedEvent)) {
            StorageManager.getInstance().closeEventDatabase(openedEvent);
        }
    }
}
