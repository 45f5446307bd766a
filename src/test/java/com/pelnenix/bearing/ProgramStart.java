package com.pelnenix.bearing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.HostJobScheduler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.account.WebEngine;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController;
import com.pelnenix.bearing.client.global.controller.BaseWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

/**
 * The start: under Robolectric, with the stand-in server up, the Application that the manifest names is built,
 * the launcher activity is launched, the start-up is let finish, and what the screen shows is printed.
 * Run it with mvn test -Dtest=ProgramStart [-Dstart.search=term] [-Dstart.open=event name] [-Dstart.go=nx url]; it is not one of the
 * tests (surefire leaves it out unless asked for).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // Started before the app so its start-up requests reach the server. It is stopped in the
        // finally block whatever fails.
        StandInServer server = StandIn.start();
        try {
            // Providers come before the first activity, since start-up code may depend on them.
            startProcess(RuntimeEnvironment.getApplication());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<EventDirectoryController> controller =
                    Robolectric.buildActivity(EventDirectoryController.class, launcher).setup();
            Activity activity = controller.get();
            // the system runs the jobs the start enqueued (the first-run set-up)
            HostJobScheduler.runPendingJobs(activity.getApplication());
            settle();

            String search = System.getProperty("start.search", "");
            if (!search.isEmpty()) {
                // tap the search icon of the toolbar, then type
                search(activity, search);
            }
            System.out.println(screen(activity));

            String open = System.getProperty("start.open", "");
            if (!open.isEmpty()) {
                // tap the event's row as a user would, then follow the screens it leads to
                tap(activity, open);
                // a private event asks for a login first: with -Dstart.login the user accepts
                View login = null;
                for (Fragment shown : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    // Keeps the first login button found; later fragments do not replace it.
                    login = shown.getView() != null && login == null ? shown.getView().findViewById(R.id.secure_login_button) : login;
                }
                if (login != null && !System.getProperty("start.login", "").isEmpty()) {
                    login.performClick();
                    settle();
                }
                // getNextStartedActivity consumes the intent, so it is followed once.
                follow(activity.getApplication(), activity, shadowOf(activity).getNextStartedActivity());
            }

            String go = System.getProperty("start.go", "");
            if (!go.isEmpty()) {
                // a link tapped outside the app: the system hands it to the activity that the manifest names
                follow(activity.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse(go)));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Plays the system at the process's start: it creates the content providers of the manifest (Robolectric
     * only creates them when first asked), among them the one that starts ProcessLifecycleOwner.
     */
    public static void startProcess(Application app) throws Exception {
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // the device's contacts provider, which Robolectric lacks
        Robolectric.setupContentProvider(contactsprovider.ContactsProviderStandIn.class, android.provider.ContactsContract.AUTHORITY);
        // the device's calendar provider, which Robolectric lacks
        Robolectric.setupContentProvider(calendar.CalendarProvider.class, android.provider.CalendarContract.AUTHORITY);
    }

    /**
     * Plays the activity manager: starts each activity that the last one asked for (binding the services they
     * bind to), lets it work and prints its screen, until one starts nothing more.
     */
    static void follow(Application app, Intent next) throws Exception {
        follow(app, null, next);
    }

    /** The same, from the screen that started the first one (which may wait for its result). */
    static void follow(Application app, Activity from, Intent next) throws Exception {
        // At most 6 screens, so screens that keep starting each other still end.
        for (int hop = 0; next != null && hop < 6; hop++) {
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            if (target == null) {
                System.out.println("-> " + next + " (no activity of the app)");
                return;
            }
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            // Before the activity is built, so a bind in its onCreate finds its service.
            bindServices(app);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            if (activity instanceof BaseWebViewActivity) {
                web((BaseWebViewActivity) activity);
            }
            // let it work (a download takes a while) until it hands on or closes
            settleUntil(600, () -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
            settle();
            System.out.println("-> " + type.getSimpleName());
            System.out.println(screen(activity));
            // Consumes the request, so it is matched only once.
            ShadowActivity.IntentForResult asked = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
            // filterEquals compares action, data, type, component and categories, not extras.
            if (activity.isFinishing() && asked != null && asked.intent.filterEquals(next)) {
                // the result goes back to the screen that asked for it, which may go on from there
                shadowOf(from).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                settle();
                // from stays the asking screen, which may ask for a result again.
                next = shadowOf(from).getNextStartedActivity();
                continue;
            }
            from = activity;
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Plays the web view's engine (a WebView loads nothing under Robolectric): loads the page the app asked for,
     * and on a login page taps the user that -Dstart.login names.
     */
    static void web(BaseWebViewActivity activity) throws Exception {
        if (activity.getWebView() == null) {
            return;
        }
        WebEngine web = new WebEngine(activity.getWebView());
        String page = web.load();
        System.out.println(page);
        String user = System.getProperty("start.login", "");
        // The user name has to be the whole text of a link, as in ">Bruno Keller</a>".
        if (page != null && !user.isEmpty() && page.contains(">" + user + "</a>")) {
            web.tap(user);
        }
    }

    /** Gives each service of the app's manifest to whoever binds to it, as the system would. */
    static void bindServices(Application app) throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            // BOUND is static, so each service is built and registered once per JVM.
            if (BOUND.containsKey(info.name)) {
                continue;
            }
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            BOUND.put(info.name, service);
            // onBind may throw for a service that is only started; that service is skipped.
            try {
                ComponentName name = new ComponentName(app, info.name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                        service.onBind(new Intent()));
            } catch (RuntimeException notBindable) {
                // a service that is only started, never bound
            }
        }
    }

    private static final Map<String, Service> BOUND = new HashMap<>();

    /** Lets the main looper and the app's background work run until nothing is left to do. */
    public static void settle() throws InterruptedException {
        // At most 50 steps, about 5 s, then the tasks that are due are run once more.
        settleUntil(50, () -> false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app work for at most the given number of 100 ms steps, until the condition holds. */
    static void settleUntil(int steps, BooleanSupplier done) throws InterruptedException {
        // the background threads run in real time; the main looper's clock moves on with them (frames, delays)
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            // Moves the main clock on by 100 ms and runs what is due. The sleep lets the
            // background threads run in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps the search icon of the toolbar, types the term, submits it and lets the list load. */
    public static void search(Activity activity, String term) throws InterruptedException {
        shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).expandActionView();
        // true submits the query, as the keyboard's search key does.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(term, true);
        settle();
    }

    /** Taps the first row of the lists shown that shows the text, as the user would, and lets the app work. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        for (ViewGroup list : lists(activity.getWindow().getDecorView())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                // Joined with spaces so a text spread over several views of one row still matches.
                // The first match in the order of the lists wins.
                if (String.join(" ", texts).contains(text)) {
                    View row = list.getChildAt(i);
                    // The row's content view takes the click when there is one.
                    View content = row.findViewById(R.id.content_view);
                    (content != null ? content : row).performClick();
                    settle();
                    return;
                }
            }
        }
        // Without a match nothing is tapped, but the app still gets to work.
        settle();
    }

    public static String screen(Activity activity) {
        // The title, then one line per list row with its texts joined by " | ".
        StringBuilder out = new StringBuilder("== ").append(activity.getTitle()).append('\n');
        if (secure(activity)) {
            out.append("  (secure window: no screenshots)\n");
        }
        for (ViewGroup list : lists(activity.getWindow().getDecorView())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                out.append("  ").append(String.join(" | ", texts)).append('\n');
            }
        }
        // the empty-state texts shown, and the toolbar's items shown
        for (View empty : shown(activity.getWindow().getDecorView(), view -> view.getId() == android.R.id.empty, new ArrayList<View>())) {
            List<String> texts = new ArrayList<>();
            texts(empty, texts);
            out.append("  (empty) ").append(String.join(" | ", texts)).append('\n');
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                out.append("  [").append(menu.getItem(i).getTitle()).append("]\n");
            }
        }
        return out.toString();
    }

    /** Whether the screen's window keeps out of screenshots. */
    public static boolean secure(Activity activity) {
        // The flag is read from the window's current attributes.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static void texts(View view, List<String> into) {
        // Invisible and gone views are skipped, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The lists shown (a screen may show more than one: the directory shows the past events under a search's). */
    static List<ViewGroup> lists(View view) {
        return shown(view, candidate -> candidate instanceof RecyclerView || candidate instanceof ListView, new ArrayList<>());
    }

    /** The views shown that match (not looking inside one that matches). */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> shown(View view, Predicate<View> match, List<T> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (match.test(view)) {
            // Unchecked: the predicate must match only views of type T.
            into.add((T) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), match, into);
            }
        }
        return into;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth first in child order. Returns null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
