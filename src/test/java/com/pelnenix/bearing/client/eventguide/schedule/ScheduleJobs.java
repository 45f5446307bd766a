package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.usersync.UserAggregateSync;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;

/**
 * The schedule's jobs (schedule by day, My Schedule, reservations, appointments, invitations, calendar export,
 * check-in, reminders), each in a test class of its own, on the 2023 summit of the stand-in server.
 */
public abstract class ScheduleJobs extends GuideJobs {

    /**
     * hub sends these as the Access-Token header, and signIn saves them as the access token. In
     * these tests only ALICE signs in on the device, while BRUNO acts through hub alone.
     */
    protected static final String ALICE = "tok-alice-5f2c9e";
    protected static final String BRUNO = "tok-bruno-81d4a0";

    /** Signs the user in to the event as the app's login ends: its token kept for the event, its profile fetched. */
    protected static void signIn(String token, String eventOid) throws Exception {
        // The token is wrapped as the access_token of a JSON login answer.
        User.getInstance().saveAccessTokenFromSecureLogin(new JSONObject().put("access_token", token).toString(), eventOid);
        // The profile is fetched in the background, and settle then runs what the fetch posted
        // back.
        inBackground("the user's profile", () -> User.getInstance().updateSynchronously());
        ProgramStart.settle();
    }

    /** The first fragment of the type the screen shows, looked for in its fragments and theirs. */
    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        T found = find(screen.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " on " + screen.getClass().getSimpleName(), found);
        return found;
    }

    /**
     * Searches each manager's fragments depth first, in order, and the first match wins.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Only added fragments are searched, because getChildFragmentManager throws for a
            // fragment that is not attached.
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Picks the day of the list's day spinner (0: the event's first day) and returns the list. */
    protected static <T extends MultiDaysScheduleListFragment> T day(T list, int index) throws Exception {
        ((Spinner) list.getView().findViewById(R.id.cc_event_guide_schedule_spinner)).setSelection(index);
        // Settles so the list shows the picked day before it is read.
        ProgramStart.settle();
        return list;
    }

    /** Clears what the stand-in server kept from the users' earlier tests: each test starts on the content alone. */
    @BeforeClass
    public static void forgetUsersItems() throws Exception {
        // The store lies under the standin.work property, which defaults to target/standin.
        Path store = Paths.get(System.getProperty("standin.work", "target/standin"), "store");
        if (Files.exists(store)) {
            try (Stream<Path> files = Files.walk(store)) {
                // Reverse order deletes each file before its directory, since File.delete fails on
                // a directory that still holds entries. The result of delete is not checked. This
                // runs once per test class, so the tests of one class share the server's items.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    /** Taps the schedule button of the list's row that shows the name. */
    protected static void toggle(Fragment list, String name) throws Exception {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_list);
        // Only rows laid out on screen are searched, so the row must be visible.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView rowName = row.findViewById(R.id.list_name);
            // Rows without a list_name view are passed over. contentEquals compares the shown
            // text, spans and all, with the name.
            if (rowName != null && name.contentEquals(rowName.getText())) {
                row.findViewById(R.id.list_add_schedule).performClick();
                ProgramStart.settle();
                return;
            }
        }
        // The message lists every row the adapter holds, not only the ones on screen.
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    /** The alert the app shows over the screen (DefaultAlertDialogFragment), or null. */
    protected static AlertDialog alert(FragmentActivity screen) {
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(DefaultAlertDialogFragment.TAG);
        // Gives null when no fragment has the tag or the fragment is not a DialogFragment.
        return dialog instanceof DialogFragment ? (AlertDialog) ((DialogFragment) dialog).getDialog() : null;
    }

    /** Taps the button of the alert shown over the screen. */
    protected static void answer(FragmentActivity screen, int button) throws Exception {
        AlertDialog dialog = alert(screen);
        assertNotNull("no alert on " + screen.getClass().getSimpleName(), dialog);
        // Takes DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        dialog.getButton(button).performClick();
        ProgramStart.settle();
    }

    /** Runs the user aggregate sync, the task of the down-sync that brings the user's items. */
    protected static void syncUserAggregate() throws Exception {
        inBackground("the user's items", () -> new UserAggregateSync(new AtomicBoolean(false)).sync());
        ProgramStart.settle();
    }

    /** Puts the session in Alice's schedule on the server, as her other device does, and syncs it here. */
    protected static void scheduledElsewhere(String activityOid, String name, String start, String end) throws Exception {
        // The item's oid is the activity oid with a si- prefix, so ac23-keynote becomes
        // si-ac23-keynote.
        hub("POST", "/client/v3/user/events/" + PUBLIC_EVENT + "/schedule_items", ALICE, new JSONObject().put("schedule_item",
                new JSONObject().put("oid", "si-" + activityOid).put("activity_oid", activityOid).put("name", name)
                        .put("start_datetime", start).put("end_datetime", end)));
        syncUserAggregate();
    }

    /** Calls the stand-in hub as the user's other device (or another user) would. */
    protected static JSONObject hub(String method, String path, String token, JSONObject body) throws Exception {
        // baseUrl must be https, or the cast fails.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Access-Token", token);
        if (body != null) {
            // setDoOutput has to come before getOutputStream. The body is sent as UTF-8 JSON
            // without a Content-Type header.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a refused call fails the
        // test. The answer must be a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The names the schedule list shows, top to bottom. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<String> rows(Fragment list) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> names = new ArrayList<>();
        // Every adapter position is bound to a new view holder, so rows that are not laid out
        // count too. A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            View name = row.itemView.findViewById(R.id.list_name);
            // Rows without a visible list_name view add nothing.
            if (name instanceof TextView && name.getVisibility() == View.VISIBLE) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /** Signs Alice in, and creates the appointment with the invitee from My Schedule's add button. */
    protected void createAppointment(String name, String invitee) throws Exception {
        openGuide(PUBLIC_EVENT);
        signIn(ALICE, PUBLIC_EVENT);
        // The attendee sync runs on the test thread. waitFor then holds until more than one
        // attendee is stored, before the picker is searched.
        new AttendeeSync().sync();
        waitFor("the attendees", () -> SyncObject.getCount(Attendee.class, null) > 1);
        AppCompatActivity mySchedule = (AppCompatActivity) open("nx://mySchedule");

        fragment(mySchedule, ScheduleTabsFragment.class).fab.performClick();
        ProgramStart.settle();
        Activity form = startNext(mySchedule);
        ((EditText) form.findViewById(R.id.dialog_my_schedule_event_name)).setText(name);
        form.findViewById(R.id.my_schedule_event_add_invitees).performClick();
        ProgramStart.settle();
        // The intent is peeked, not taken, so startNext still opens the picker. It is kept to hand
        // the picker's result back to the form.
        Intent pickerIntent = shadowOf(form).peekNextStartedActivity();
        Activity picker = startNext(form);
        ((EditText) picker.findViewById(R.id.search_field)).setText(invitee);
        ProgramStart.settle();
        row(picker.findViewById(R.id.recycler_list), invitee).performClick();
        ProgramStart.settle();
        // The result intent is read after back, so it holds whatever the picker set up to leaving.
        picker.onBackPressed();
        // Delivers the picker's result to the form as its activity result.
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        form.findViewById(R.id.dialog_my_schedule_custom_event_button_submit).performClick();
        ProgramStart.settle();
    }

    /** Bruno's copy of the appointment of the name, as his device gets it, or null. */
    protected static JSONObject brunosAppointment(String name) throws Exception {
        JSONArray items = hub("GET", "/client/v3/user/event/" + PUBLIC_EVENT + "/aggregate", BRUNO, null)
                .getJSONObject("aggregate").getJSONArray("schedule_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i).getJSONObject("schedule_item");
            // getString throws JSONException for an item without a name. The first exact match is
            // returned.
            if (name.equals(item.getString("name"))) {
                return item;
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    protected static View row(RecyclerView list, String text) {
        // Only laid-out rows are searched, and the first row with a matching text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            // The whole text must match, so a text that merely contains it does not count.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
