package com.pelnenix.bearing.client.eventguide.people;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.paging.PagedListAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.sync.UserSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ContactSync;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contactsprovider.ContactsProviderStandIn;

/**
 * The people jobs (attendees, messaging, contacts) in the guide of the public event, signed in as Alice; the other
 * users (Bruno, Chloe) act through the stand-in server as their own devices would.
 */
public abstract class PeopleJobs extends GuideJobs {

    protected static final String ALICE = "tok-alice-5f2c9e";
    protected static final String ALICE_IDENT = "alice.moreau@example.org";
    protected static final String BRUNO = "tok-bruno-81d4a0";
    protected static final String CHLOE = "tok-chloe-3b7e1f";

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUpPeople() throws Exception {
        // the user taps the screen: the device is in touch mode (the conversation's text box counts on it)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppSetting.saveSettingValueForName(baseUrl.replace("https://", ""), "pubnub_origin");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        MessagingService messaging = Robolectric.buildService(MessagingService.class).create().get();
        ComponentName name = new ComponentName(app, MessagingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                messaging.onBind(new Intent()));
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the event's guide and signs in to it as the user of the token, as the login page hands it over. */
    protected void openGuideSignedIn(String token, String ident) throws Exception {
        openGuide(PUBLIC_EVENT);
        String tokens = new JSONObject().put("accessToken", token).put("userIdent", ident).put("refreshToken", "").toString();
        inBackground("the login", () -> new AuthenticationHelper().loginCompleteWithTokens(tokens, PUBLIC_EVENT));
        inBackground("the user's profile", () -> new UserSync().sync());
    }

    /** Runs the contacts' down-sync as the app's sync timer does. */
    protected void syncContacts() throws Exception {
        inBackground("the contacts", () -> new ContactSync(null, null).sync());
    }

    /** Runs the attendee directory's down-sync as the app's sync timer does, until the attendees are stored. */
    protected void syncAttendees() throws Exception {
        new AttendeeSync().sync();
        waitFor("the attendees", () -> SyncObject.getCount(Attendee.class, null) > 10);
    }

    /** Starts the activity that the screen asked for last, as GuideJobs does, keeping it to close it later. */
    protected ActivityController<? extends Activity> startKept(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        String name = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
        controllers.add(controller);
        ProgramStart.settle();
        return controller;
    }

    /** Searches the attendee picker for the name and taps the attendee. */
    protected static void pick(Activity picker, String name) throws Exception {
        ((EditText) picker.findViewById(R.id.search_field)).setText(name);
        ProgramStart.settle();
        tapRow(picker, name);
    }

    /** The screen's options menu, as the toolbar asks the activity and its fragments for it. */
    protected static Menu optionsMenu(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Taps the button of the dialog on screen that shows the text (other screens may show dialogs too). */
    protected static void tapDialog(String text, int button) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && shows(dialogs.get(i).getWindow().getDecorView(), text)) {
                dialogs.get(i).findViewById(button).performClick();
                ProgramStart.settle();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Taps the list's row that shows the text. */
    protected static void tapRow(Activity screen, String text) throws Exception {
        waitFor(text, () -> row(screen, text) != null);
        row(screen, text).performClick();
        ProgramStart.settle();
    }

    /** The names of the attendees the attendee list holds (the hidden-attendees notice aside). */
    @SuppressWarnings("unchecked")
    protected static List<String> listed(Activity attendees) {
        RecyclerView list = attendees.findViewById(R.id.recycler_list);
        List<String> names = new ArrayList<>();
        for (Object item : ((PagedListAdapter<AttendeeListItem, ?>) list.getAdapter()).getCurrentList()) {
            if (item instanceof AttendeeListItem && ((AttendeeListItem) item).getFirstName() != null) {
                names.add(((AttendeeListItem) item).getOrderedDisplayName());
            }
        }
        return names;
    }

    private static View row(Activity screen, String text) {
        RecyclerView list = ProgramStart.find(screen.findViewById(R.id.recycler_list), RecyclerView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString().contains(text);
    }

    private static void collect(View view, StringBuilder into) {
        if (view instanceof android.widget.TextView) {
            into.append(((android.widget.TextView) view).getText()).append(' ');
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Opens the inbox and taps its compose button; returns the inbox. */
    protected Activity composeInInbox() throws Exception {
        Activity inbox = open("nx://inbox");
        View compose = inbox.findViewById(android.R.id.button1);
        waitFor("the inbox", () -> compose.getVisibility() == View.VISIBLE);
        compose.performClick();
        ProgramStart.settle();
        return inbox;
    }

    /** Opens the inbox, composes a message to the attendees picked by name, and returns the conversation. */
    protected ActivityController<? extends Activity> startConversation(String... names) throws Exception {
        Activity inbox = composeInInbox();
        Activity picker = startKept(inbox).get();
        for (String name : names) {
            pick(picker, name);
        }
        optionsMenu(picker).findItem(R.id.action_next).getActionView().performClick();
        ProgramStart.settle();
        return startKept(picker);
    }

    protected static void send(Activity conversation, String text) throws Exception {
        ((EditText) conversation.findViewById(R.id.message_content)).setText(text);
        conversation.findViewById(R.id.send_button).performClick();
        ProgramStart.settle();
    }

    /** The user's channels, as the user's device reads them. */
    protected static JSONArray channelsOf(String token) throws Exception {
        return new JSONObject(call("GET", "/api/e/" + PUBLIC_EVENT + "/chat/subscriptions", token, null))
                .getJSONObject("results").getJSONArray("channels");
    }

    /** The messages of all the user's channels, as the user's device reads their histories. */
    protected static String conversationsOf(String token) {
        try {
            StringBuilder all = new StringBuilder();
            JSONArray channels = channelsOf(token);
            for (int i = 0; i < channels.length(); i++) {
                all.append(call("GET", "/v2/history/sub-key/sub-" + PUBLIC_EVENT + "/channel/"
                        + channels.getJSONObject(i).getString("channel_oid"), token, null));
            }
            return all.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Publishes a message on the channel as the user's PubNub client does. */
    protected static void publishAs(String token, String userOid, String channel, String text) throws Exception {
        JSONObject message = new JSONObject().put("text", text).put("sender_oid", userOid)
                .put("receiver_oid", "u-0001-alice").put("send_date", System.currentTimeMillis()).put("event_oid", PUBLIC_EVENT);
        call("GET", "/publish/pub-" + PUBLIC_EVENT + "/sub-" + PUBLIC_EVENT + "/0/" + channel + "/0/"
                + URLEncoder.encode(message.toString(), StandardCharsets.UTF_8).replace("+", "%20") + "?uuid=" + userOid, token, null);
    }

    /** A call of another user's device to the stand-in server. */
    protected static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Access-Token", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
