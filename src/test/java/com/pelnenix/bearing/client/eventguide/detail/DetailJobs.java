package com.pelnenix.bearing.client.eventguide.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.model.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

/**
 * The detail pages' jobs on the public event's guide: a page is opened by its link as the guide's navigation does.
 * The screen is tall enough for a page's every section.
 */
@Config(qualifiers = "h3000dp")
public abstract class DetailJobs extends GuideJobs {

    /**
     * This token signs the tests in. serverGet sends the same value, so server reads return the
     * same user's items.
     */
    protected static final String ALICE = "tok-alice-5f2c9e";

    /** Before the test: the server's user items changed since then are the test's. */
    private final String since = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).minusSeconds(1).toString();

    /** Opens the public event's guide, signed in as Alice when asked. */
    protected void openEvent(boolean signedIn) throws Exception {
        openGuide(PUBLIC_EVENT);
        if (signedIn) {
            // The token is kept as the JSON the app stores, limited to the public event. The
            // profile is then fetched in the background before the test goes on.
            User.getInstance().setAccessToken(new JSONObject().put("access_token", ALICE).put("limited_to", PUBLIC_EVENT).toString());
            inBackground("the profile", () -> User.getInstance().updateSynchronously());
        }
    }

    /** Opens the detail page of the item by its link; the page has the item's title (not the app's) once it is read. */
    protected Activity openDetail(String tableName, String oid) throws Exception {
        Activity page = open("nx://detail?tableName=" + tableName + "&oid=" + oid);
        // Until the item is read, the page's title is the app's own label. Waiting only for a
        // non-empty title would therefore return too early.
        CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
        waitFor("the page's title", () -> page.getTitle() != null && page.getTitle().length() > 0
                && !label.toString().contentEquals(page.getTitle()));
        // Settling after the title lets the page's other loads finish before the test reads its
        // views.
        ProgramStart.settle();
        return page;
    }

    /** Installs an app of the device whose activity takes the action (on the data's scheme, when given). */
    protected void install(String action, String scheme) {
        // Each action gets its own package, so installing several actions adds separate activities
        // instead of piling filters onto one.
        ComponentName component = new ComponentName("org.example." + action.toLowerCase(java.util.Locale.ROOT), "Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents given to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With no scheme, as for ACTION_IMAGE_CAPTURE, the filter matches only intents that carry
        // no data URI.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The texts shown on the screen. */
    protected static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a view that is hidden or has a hidden parent, so a hidden section's
        // text is never counted.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** GETs the path of the stand-in server as Alice. */
    protected static JSONObject serverGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestProperty("Access-Token", ALICE);
        try (InputStream in = connection.getInputStream()) {
            // A status of 400 or more makes getInputStream throw, and the test then fails.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Alice's items of the collection on the server that changed during the test, and the oids removed. */
    protected JSONObject changed(String collection) {
        try {
            // since is the start second minus one. A test starting at 10:00:05.7 asks for changes
            // since 10:00:04, so nothing written in its first second is missed.
            return serverGet("/client/v3/user/events/" + PUBLIC_EVENT + "/" + collection + "?since=" + since);
        } catch (Exception e) {
            // The checked exception becomes an AssertionError, so callers need no throws clause
            // and a failed read fails the test.
            throw new AssertionError(e);
        }
    }
}
