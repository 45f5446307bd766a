/*
 * Base screen of the event guide. onCreate resolves the open event, starts loading the game's
 * player profile in the background when the game is enabled, adds the access handler fragment
 * once, and wires the bottom navigation. While the screen is started, a local broadcast receiver
 * shows awarded achievements as a snackbar over the container. getActiveEvent falls back to the
 * globally selected event and caches it in the event field, which is saved with the instance
 * state. The account and navigation actions each hand off to IntentBuilder, DrawerNavigationHelper
 * or AuthenticationHelper.
 */
package com.pelnenix.bearing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.eventextras.EventExtrasFragment;
import com.pelnenix.bearing.client.eventguide.me.view.MeActivity;
import com.pelnenix.bearing.client.eventguide.more.MoreFragment;
import com.pelnenix.bearing.client.eventguide.settings.SettingsActivity;
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.PlayerProfileDataManagerLegacy;
import com.pelnenix.bearing.game.widget.AchievementSnackbarBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Base activity of the event guide's screens: a toolbar over one fragment
 * container ({@code R.id.container}). It knows the open event, holds the
 * {@link AccessHandler} that opens content only when the user may see it, and
 * offers the account actions (log in, log out, profile settings).
 */
public abstract class GuideActivity extends BaseDrawerOrBottomNavActivity
        implements ActiveEventHelper.IActiveEventContext, DrawerNavigationHelper.NavigationDrawerActions,
        ManagedPermissionActivity, MenuItemSelectionHandler.MenuItemSelectionActions {

    private static final String ACCESS_HANDLER_TAG = "access_handler";

    /**
     * The event this screen belongs to.
     */
    protected Event event;

    private Runnable drawerClosedAction;
    private PermissionManager permissionManager;
    private BroadcastReceiver achievementReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs first because the side navigation check below calls getActiveEvent, which
        // would otherwise fall back to the selected event.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
        permissionManager = new PermissionManager(this);
        if (toolbar != null) {
            GuideHelper.addDiagnosticTool(toolbar);
        }
        if (new GameState().isGameEnabled()) {
            // the player whose actions the game counts
            String eventOid = Event.getSelectedEventOid();
            // The event oid is read on the main thread and captured by the lambda, so the
            // background load uses the event that was selected when the screen was created.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> PlayerProfileDataManagerLegacy.getInstance(eventOid));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the tagged handler, so it is added only
        // when absent. commitNow makes it findable through getAccessHandler as soon as onCreate
        // returns.
        if (fragmentManager.findFragmentByTag(ACCESS_HANDLER_TAG) == null) {
            fragmentManager.beginTransaction().add(new AccessHandler(), ACCESS_HANDLER_TAG).commitNow();
        }
        // On a recreation the side navigation fragment is restored by the fragment manager, so it
        // is created only on a fresh start. It is also created only when the layout has a side
        // navigation pane and an event is known.
        if (savedInstanceState == null && findViewById(R.id.side_navigation) != null && getActiveEvent() != null) {
            fragmentManager.beginTransaction().replace(R.id.side_navigation, new EventExtrasFragment()).commit();
        }
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            // "Me" opens its own screen with this screen's extras, "More" swaps the center
            // fragment in place, and every other item returns to the event guide's home. Returning
            // true lets the tapped item show as selected.
            bottomNavigation.setOnNavigationItemSelectedListener(item -> {
                if (item.getItemId() == R.id.bottom_nav_me) {
                    startActivity(new Intent(this, MeActivity.class).putExtras(getIntent()));
                } else if (item.getItemId() == R.id.bottom_nav_more) {
                    exchangeFragmentByTag(new MoreFragment(), "centerFragment", R.id.container);
                } else {
                    startActivity(new IntentBuilder().buildEventGuideReturnIntent(this));
                }
                return true;
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is registered on every start and unregistered in onStop, so only a
        // started screen shows awarded achievements.
        achievementReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The snackbar reads the parcelable "achievements" extra from the broadcast and is
                // shown over the main fragment container.
                new AchievementSnackbarBuilder(intent.getParcelableExtra("achievements")).show(findViewById(R.id.container));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(achievementReceiver,
                new IntentFilter("com.pelnenix.game.achievementAwarded"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(achievementReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The event is saved only once it is known, either passed in or resolved lazily by
        // getActiveEvent.
        if (event != null) {
            ActiveEventHelper.saveActiveEvent(outState, this);
        }
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.guide_activity;
    }

    @Override
    protected boolean isBadgeable() {
        return true;
    }

    @Override
    protected void onDrawerOpen() {
    }

    @Override
    protected void onDrawerClose() {
        // The field is cleared before the action runs, so each action runs at most once. A new
        // action that the running action sets is kept for the next close.
        Runnable action = drawerClosedAction;
        drawerClosedAction = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Runs the given action once the navigation drawer has closed.
     */
    @Override
    public void setDrawerClosedAction(Runnable r) {
        this.drawerClosedAction = r;
    }

    /**
     * @return the event of this screen; the selected event if none was passed in
     */
    @Override
    public Event getActiveEvent() {
        // The fallback result is cached, so later calls keep returning the same event even if the
        // global selection changes afterwards.
        if (event == null) {
            event = Event.getSelectedEvent();
        }
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission manager receives every permission result after the framework's own
        // handling.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public AccessHandler getAccessHandler() {
        // Before onCreate has added the handler, this lookup returns null.
        return (AccessHandler) getSupportFragmentManager().findFragmentByTag(ACCESS_HANDLER_TAG);
    }

    /**
     * Opens a launch item (or a url) through the access checks.
     */
    public void navigateToLaunchItem(String url, LaunchItem launchItem) {
        // A null url is ignored, so a launch item without a url opens nothing.
        if (url == null) {
            return;
        }
        DrawerNavigationHelper.open(url, this, launchItem);
    }

    /**
     * Opens the login page, unless the user is logged in already.
     */
    public void logIn() {
        // For a user who is already logged in this does nothing.
        if (AuthenticationHelper.isAuthenticated()) {
            return;
        }
        AuthenticationHelper.redirectActivityToLoginPage(this, false, false);
    }

    /**
     * Logs the user out, then goes back to the event guide's home.
     */
    public void logOut() {
        // The return to the guide's home is passed as a callback, so it starts only when
        // AuthenticationHelper invokes it.
        AuthenticationHelper.logOut(this, () -> startActivity(new IntentBuilder().buildEventGuideReturnIntent(this)));
    }

    public void showProfileSettings() {
        new IntentBuilder().showProfileSettings(null, null, this);
    }

    @Override
    public void showDiagnosticTool() {
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, "nx://debug"));
    }

    @Override
    public void showMyBadge() {
        // The badge goes through the same opening path as drawer launch items, with no launch
        // item.
        DrawerNavigationHelper.open("nx://myBadge", this, null);
    }

    @Override
    public void showSettings() {
        // The current intent's extras are passed on, so the settings screen receives the same
        // event data as this one.
        startActivity(new Intent(this, SettingsActivity.class).putExtras(getIntent()));
    }

    @Override
    public void backToAllEvents() {
        startActivity(new IntentBuilder().buildEventDirectoryIntent(this));
    }
}
