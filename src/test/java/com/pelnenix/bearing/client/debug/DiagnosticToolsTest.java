/*
 * Opens the diagnostic tools in a guide through a toolbar gesture and checks that each listed tool
 * opens its own fragment. It also checks that the database tool runs a query and that the image
 * cropper shows a result image. A second test checks that, in production, a user who is no admin
 * sees Version but not Query database. The static helpers are shared with
 * DiagnosticToolsAdminTest. asInProduction swaps the app's resources so the environment string
 * reads production, and click and position find list items by their list-model title.
 */
package com.pelnenix.bearing.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.debug.fragment.DebugDatabaseFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugFeatureFlagsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugGameFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugImageCropperPrototype;
import com.pelnenix.bearing.client.debug.fragment.DebugImageCropperResultFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugPushNotificationsFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSmartNetworkingFragment;
import com.pelnenix.bearing.client.debug.fragment.DebugSyncFragment;
import com.pelnenix.bearing.client.debug.fragment.DiagnosticFragment;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListModel;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiagnosticToolsTest extends GuideJobs {

    @Test
    public void theToolbarGestureOpensTheToolsAndEachShowsItsScreen() throws Exception {
        openGuide(MUSEUM);
        // a tap, then a tap held for more than 5 s on the toolbar (this build's environment is development)
        View toolbar = guide.findViewById(R.id.toolbar);
        touch(toolbar, MotionEvent.ACTION_DOWN);
        touch(toolbar, MotionEvent.ACTION_UP);
        touch(toolbar, MotionEvent.ACTION_DOWN);
        // Holds the press 100 ms past the five seconds, so the hold is not measured at exactly the
        // limit.
        Thread.sleep(5100);
        touch(toolbar, MotionEvent.ACTION_UP);
        Activity tools = startNext(guide);
        ListView list = (ListView) shown(tools).getView();

        // A LinkedHashMap keeps the tools in insertion order, so they are opened in a fixed order.
        // Each key is both the title tapped and the assertion's message.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Query database", DebugDatabaseFragment.class);
        screens.put("Push notifications", DebugPushNotificationsFragment.class);
        screens.put("Feature flags", DebugFeatureFlagsFragment.class);
        screens.put("Sync", DebugSyncFragment.class);
        screens.put("Manage game settings", DebugGameFragment.class);
        screens.put("Additional tools", DebugSmartNetworkingFragment.class);
        screens.put("Image crop", DebugImageCropperPrototype.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            // openTool taps the title and returns the activity it started; shown then yields that
            // activity's fragment, whose class must match exactly.
            assertEquals(screen.getKey(), screen.getValue(), shown(openTool(tools, list, screen.getKey())).getClass());
        }

        Activity database = openTool(tools, list, "Query database");
        ViewGroup page = (ViewGroup) shown(database).getView();
        ((EditText) page.getChildAt(0)).setText("SELECT count(*) AS launch_items FROM launch_items");
        tap(page, "Run query");
        assertTrue(((TextView) page.getChildAt(2)).getText().toString().startsWith("launch_items="));

        Activity cropper = openTool(tools, list, "Image crop");
        tap(shown(cropper).getView(), "Crop");
        Activity result = startNext(cropper);
        // Cropping starts a further activity. That activity's fragment must be the result screen,
        // and its view an ImageView that holds a drawable.
        assertEquals(DebugImageCropperResultFragment.class, shown(result).getClass());
        assertNotNull(((ImageView) shown(result).getView()).getDrawable());
    }

    @Test
    public void inProductionTheToolsAreRefusedToWhoIsNoAdmin() throws Exception {
        openGuide(MUSEUM);
        // The switch happens before the tools are opened, so the list is built under the
        // production environment.
        asInProduction(app);
        guide.showDiagnosticTool();
        ListView list = (ListView) shown(startNext(guide)).getView();
        // No login has taken place here, so the user is no admin: Version stays listed, and
        // position returns null for Query database.
        assertNotNull(position(list, "Version"));
        assertNull(position(list, "Query database"));
    }

    /** Gives the app the environment as a production build has it. */
    static void asInProduction(Application app) {
        Resources resources = app.getResources();
        // Replaces the base context's resources through reflection. The anonymous Resources
        // subclass shares the original assets, metrics and configuration and overrides only
        // getString(int) for cc_environment, so every other string lookup is unchanged.
        ReflectionHelpers.callInstanceMethod(app.getBaseContext(), "setResources", ReflectionHelpers.ClassParameter.from(Resources.class,
                new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.cc_environment ? "production" : super.getString(id);
                    }
                }));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Places the event at the view's centre, with both down time and event time set to now and
        // no meta state; touch then asserts that the view consumed it.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        assertTrue(view.dispatchTouchEvent(event));
        // The event is recycled after dispatch, since MotionEvent.obtain draws from a pool.
        event.recycle();
    }

    /** Taps the list's tool of that title, as a user would, and returns the screen it opens. */
    private Activity openTool(Activity tools, ListView list, String title) throws Exception {
        // The click opens the tool from the tools activity, so the started screen is read from
        // that activity, not from the list.
        click(list, title);
        return startNext(tools);
    }

    /** Taps the list's item of that title. */
    static void click(ListView list, String title) {
        Integer position = position(list, title);
        // Fails with the title as the message when no item has that title.
        assertNotNull(title, position);
        // performItemClick gets a null view and uses the position as the id as well.
        list.performItemClick(null, position, position);
    }

    /**
     * Returns the index of the first item whose title equals the one given, or null if none does.
     * Every item is cast to DiagnosticToolsListItem, so the list must hold only those.
     */
    static Integer position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((DiagnosticToolsListModel.DiagnosticToolsListItem) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return null;
    }
}
