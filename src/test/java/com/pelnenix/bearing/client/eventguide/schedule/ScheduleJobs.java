package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The schedule's jobs (schedule by day, My Schedule, reservations, appointments, invitations, calendar export,
 * check-in, reminders), each in a test class of its own, on the 2023 summit of the stand-in server.
 */
public abstract class ScheduleJobs extends GuideJobs {

    protected static final String ALICE = "tok-alice-5f2c9e";
    protected static final String BRUNO = "tok-bruno-81d4a0";

    /** Signs the user in to the event as the app's login ends: its token kept for the event, its profile fetched. */
    protected static void signIn(String token, String eventOid) throws Exception {
        User.getInstance().saveAccessTokenFromSecureLogin(new JSONObject().put("access_token", token).toString(), eventOid);
        inBackground(() -> User.getInstance().updateSynchronously());
    }

    /** Runs the work off the main thread (it waits for the server), the main looper running meanwhile. */
    protected static void inBackground(Runnable work) throws Exception {
        Thread thread = new Thread(work);
        thread.start();
        waitFor("the work in the background", () -> !thread.isAlive());
        ProgramStart.settle();
    }

    /** The first fragment of the type the screen shows, looked for in its fragments and theirs. */
    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        T found = find(screen.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " on " + screen.getClass().getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The names the schedule list shows, top to bottom. */
    protected static List<String> rows(Fragment list) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View name = recycler.getChildAt(i).findViewById(R.id.list_name);
            if (name instanceof TextView && name.getVisibility() == View.VISIBLE) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
