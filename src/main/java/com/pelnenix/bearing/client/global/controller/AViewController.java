/*
 * Shows sync progress in the support action bar and keeps per-activity state such as the rotation
 * state, a back-press hook and a shared bitmap cache. SyncIndicatorManager observes the sync
 * handler's observable between onStart and onStop. It maps each integer sync state either to a
 * small indeterminate progress menu item (state 1) or to a custom big-sync action bar view (states
 * 2 to 5), whose spinner drawable and text change per state. Both displays need the menu or action
 * bar to exist, so menu creation reapplies the current state. getDBContextType, which subclasses
 * may override, selects the resources and action bar colors used.
 */
package com.pelnenix.bearing.client.global.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.helper.OnBackPressedListener;
import com.pelnenix.bearing.client.eventguide.sync.SyncHandler;
import com.pelnenix.bearing.client.eventguide.sync.SyncObservable;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.util.CCLogger;

import java.util.Observable;
import java.util.Observer;

public abstract class AViewController extends BaseGameActivity implements IScreenLockable, SharedBitmapsCacheInterface {

    private static final String TAG = AViewController.class.getSimpleName();

    private OnBackPressedListener onBackPressedListener;

    /**
     * Survives activity recreation under the "rotationState" key of the saved instance state.
     */
    private RotationState rotationState;

    private BitmapsCacheRetainFragment bitmapsCacheFragment;

    private SyncIndicatorManager syncIndicatorManager;

    /**
     * True while the big-sync custom view is enabled; it lets showBigSyncBar and hideBigSyncBar
     * act only once per transition.
     */
    private boolean activityBigSyncEnabled;

    /**
     * Package-visible and final, so code in this package can add entries; they are saved under
     * "saved_bundle" only when at least one exists.
     */
    final Bundle savedBundle = new Bundle();

    /**
     * Stays null until onCreateOptionsMenu runs; every menu-item helper below checks for that and
     * does nothing before then.
     */
    private Menu menu;

    public SyncIndicatorManager getSyncIndicatorManager() {
        // Lazily creates the manager, so callers never receive null.
        if (this.syncIndicatorManager == null) {
            this.syncIndicatorManager = new SyncIndicatorManager();
        }

        return syncIndicatorManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this precedes
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // A subclass returning -1 sets no layout here.
        if (specifyContentViewId() != -1)
            setContentView(specifyContentViewId());

        Intent intent = getIntent();
        // A search intent is only logged; nothing else reacts to the query.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            CCLogger.verbose(TAG, "onCreate", "search " + query);
        }

        // A first launch, or a saved state without the key, builds fresh state from the current
        // configuration. A restored state is re-bound to the configuration after recreation, which
        // can differ from the one it was saved under, for example after a rotation.
        if(savedInstanceState == null || !savedInstanceState.containsKey("rotationState")){
            this.rotationState = new RotationState(this.getResources().getConfiguration());
        }else{
            this.rotationState = (RotationState) savedInstanceState.getParcelable("rotationState");
            if(this.rotationState != null){
                this.rotationState.onCreateFromParcel(this.getResources().getConfiguration());
            }
        }

        // Runs only after rotationState has been assigned on both paths above.
        this.updateLockState();

        this.syncIndicatorManager = new SyncIndicatorManager();

        AnalyticsEngine.updateOrientation(ApplicationDelegate.getContext().getResources().getConfiguration());
    }

    @Override
    public void onBackPressed() {
        // The listener gets the first chance; only a false result, or having no listener, reaches
        // the default back handling.
        boolean handled = false;
        if (onBackPressedListener != null) {
            handled = onBackPressedListener.onBackPressed();
            if (!handled) {
                // still need to give back press to all backstacks
                super.onBackPressed();
            }
        } else {
            // never had an onBackPressedListener set
            super.onBackPressed();
        }
    }

    protected abstract int specifyContentViewId();

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes to sync updates while the activity is visible; onStop unsubscribes.
        getSyncIndicatorManager().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSyncIndicatorManager().onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu inMenu) {
        final boolean menuResult = super.onCreateOptionsMenu(inMenu);
        final MenuInflater inflater = getMenuInflater();
        // Stored before onOptionsMenuCreated runs, so updateState can find the progress item in
        // this menu.
        this.menu = inMenu;
        inflater.inflate(R.menu.menu_progress_indicator, inMenu);

        final MenuItem indeterminateItem = inMenu.findItem(R.id.action_indeterminate_progress);
        // A layout is supplied only when the inflated item has no action view of its own.
        if (indeterminateItem != null && indeterminateItem.getActionView() == null) {
            indeterminateItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }

        // Reapplies the current sync state now that the items exist, since show and hide calls
        // made before this point did nothing.
        getSyncIndicatorManager().onOptionsMenuCreated();

        return menuResult;
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = false;
        int id = item.getItemId();

        // Only the home button is handled, as a back press; every other item returns false.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
        }
        return retVal;
    }

    @NonNull
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.APP;
    }

    @Override
    public Resources getResources() {
        // Resources are resolved per context type, so overriding getDBContextType changes every
        // resource lookup in the activity, including the colors chosen below.
        return getResources(getDBContextType());
    }

    @Override
    public BitmapsCacheRetainFragment getSharedBitmapsCache() {

        // Not created once the activity is finishing or destroyed, so this can return null.
        if (bitmapsCacheFragment == null && !isFinishing() && !isDestroyed()) {
            // The tag is the selected event's oid, or "appTheme" when none is selected, so each
            // event looks up its own retained cache fragment.
            final String fragmentTag = Event.getSelectedEventOid() != null ? Event.getSelectedEventOid() : "appTheme";
            bitmapsCacheFragment = BitmapsCacheRetainFragment.findOrCreateRetainFragment(getSupportFragmentManager(), fragmentTag, this);
        }

        return bitmapsCacheFragment;
    }

    public void disableScreenRotation() {
        ScreenLocker.disableScreenRotation(this);
    }

    public void enableScreenRotation() {
        ScreenLocker.enableScreenRotation(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("rotationState", rotationState);

        // add saved bundle
        if (!savedBundle.isEmpty()) {
            outState.putBundle("saved_bundle", savedBundle);
        }
    }

    public void updateLockState() {
        ScreenLocker.updateLockState(this);
    }

    public class SyncIndicatorManager implements Observer {

        /**
         * Starts at 0, which updateState treats through its default branch.
         */
        int state = 0;

        public void onStart() {
            final SyncHandler syncHandler = SynchronizationClient.getInstance().getSyncHandler();
            if (syncHandler != null) {
                // Applies the current state before subscribing, so a sync already running is shown
                // without waiting for the next change.
                this.update(syncHandler.getObservable(), false);
            }
            if (syncHandler != null) {
                syncHandler.getObservable().addObserver(this);
            }
        }

        public void onStop() {
            final SyncHandler syncHandler = SynchronizationClient.getInstance().getSyncHandler();
            if (syncHandler != null) {
                syncHandler.getObservable().deleteObserver(this);
            }
        }

        @Override
        public void update(final Observable observable, Object data) {
            // The cast relies on onStart registering this observer only on the sync handler's
            // observable.
            SyncObservable stateObservable = (SyncObservable) observable;
            final int newState = stateObservable.getSyncState();

            // stop redundancy in updates
            if (state == newState) return;
            state = newState;
            updateState();
        }


        public void onOptionsMenuCreated() {
            // With state still 0, the first menu creation takes the default branch and hides both
            // indicators.
            updateState();

        }

        private void updateState() {
            // State 1 shows only the small menu spinner; states 2 to 4 swap it for the big bar.
            // For example, 2 then 3 keeps the bar and changes its spinner color and text.
            switch (state) {
                case 1:
                    hideBigSyncBar();
                    showProgressBarIndeterminateOnActionBar();
                    break;
                case 2:
                case 3:
                case 4:
                    hideProgressBarIndeterminateOnActionBar();
                    showBigSyncBar();
                    configureBigSyncState(state);
                    broadcastFirstSyncCompleteToEventGuide();
                    break;
                case 5:
                    // Unlike 2 to 4, this does not hide the menu spinner or call showBigSyncBar
                    // first.
                    configureBigSyncState(this.state);
                    broadcastFirstSyncCompleteToEventGuide();
                    break;
                default:
                    hideBigSyncBar();
                    hideProgressBarIndeterminateOnActionBar();
                    broadcastFirstSyncCompleteToEventGuide();
                    break;
            }
        }
    }

    public boolean isSearchViewExpanded() {
        // False until the menu exists or when it has no search item.
        if (menu == null) {
            return false;
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            if (MenuItemCompat.isActionViewExpanded(searchItem)) {
                return true;
            }
        }

        return false;
    }

    public int getActionBarBackgroundColor() {
        if (this.getDBContextType() == DBContext.DBContextType.EVENT) {
            return getResources().getColor(R.color.nav_bar_background);
        } else {
            return getResources().getColor(R.color.app_navigation_bar_color);
        }
    }

    public int getActionBarTitleColor() {
        if (this.getDBContextType() == DBContext.DBContextType.EVENT) {
            return getResources().getColor(R.color.nav_bar_text);
        } else {
            return getResources().getColor(R.color.app_navigation_bar_text_color);
        }
    }

    private void broadcastFirstSyncCompleteToEventGuide() {
        // Runs on every updateState branch except state 1, but the preference flag limits the
        // broadcast to once per event oid. With no selected event, nothing is recorded or sent.
        final String oid = Event.getSelectedEventOid();
        if (TextUtils.isEmpty(oid)) {
            return;
        }

        if (!PreferencesHelper.isEventGuideFirstSyncComplete(oid)) {
            PreferencesHelper.setEventGuideFirstSyncComplete(oid, true);
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.eventguide.firstsync.complete"));
        }
    }

    public void showProgressBarIndeterminateOnActionBar() {
        // Does nothing before the menu is created; onOptionsMenuCreated reapplies the state later.
        if (menu != null) {
            final MenuItem indeterminateMenuItem = menu.findItem(R.id.action_indeterminate_progress);
            if (indeterminateMenuItem != null) {
                indeterminateMenuItem.setVisible(true);
            }
        }
    }


    public void hideProgressBarIndeterminateOnActionBar() {
        if (menu != null) {
            final MenuItem indeterminateMenuItem = menu.findItem(R.id.action_indeterminate_progress);

            if (indeterminateMenuItem != null) {
                indeterminateMenuItem.setVisible(false);
            }
        }
    }

    public void setSpinnerResource(int resourceId, View customView) {
        if (customView == null) return;
        // The spinner lookup happens inside the given custom view, so this is a no-op unless the
        // big-sync layout is installed.
        ImageView spinner = (ImageView) customView.findViewById(R.id.big_sync_progress_spinner);
        if (spinner == null) return;
        spinner.setImageResource(resourceId);
    }

    public void configureBigSyncState(int bigSyncState) {
        ActionBar ab = this.getSupportActionBar();
        // Each early return leaves the bar untouched when the action bar, custom view or spinner
        // is missing, so this only has an effect after showBigSyncBar has installed the layout.
        if (ab == null) return;

        View customView = ab.getCustomView();
        if (customView == null) return;


        ImageView spinner = (ImageView) customView.findViewById(R.id.big_sync_progress_spinner);
        if (spinner == null) return;

        // Each big-sync case sets its own spinner drawable and string, for example 3 gives the
        // yellow spinner and the unpacking text.
        switch (bigSyncState) {
            // big sync cases
            case 2:
                showBigSyncBar();
                setSpinnerResource(R.drawable.needle_spinner_red, customView);
                setBigSyncText(R.string.big_sync_downloading, customView);
                break;
            case 3:
                showBigSyncBar();
                setSpinnerResource(R.drawable.needle_spinner_yellow, customView);
                setBigSyncText(R.string.big_sync_unpacking, customView);
                break;
            case 4:
                showBigSyncBar();
                setSpinnerResource(R.drawable.needle_spinner_green, customView);
                setBigSyncText(R.string.big_sync_clean, customView);
                break;
            case 5:
                // After the fall-through, state 5 ends with the bar hidden and the failure
                // reported only by the long toast.
                showBigSyncBar();
                setSpinnerResource(R.drawable.needle_spinner_red, customView);
                setBigSyncText(R.string.big_sync_fail, customView);
                Toast.makeText(this, R.string.big_sync_fail, Toast.LENGTH_LONG).show();
                // falls through to hide the bar
            default:
                hideBigSyncBar();
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        if (getSupportActionBar() != null) {
            // Mirrors the title onto the support action bar when there is one.
            getSupportActionBar().setTitle(title);
        }
    }

    public void setBigSyncText(String text, View customView) {
        if (customView == null) return;
        final TextView title = (TextView) customView.findViewById(R.id.big_sync_progress_text);
        if (title != null) {
            title.setText(text);
            // Uses the same context-dependent color as the action bar title, so the text matches
            // the bar.
            title.setTextColor(getActionBarTitleColor());
        }
    }

    public void setBigSyncText(int stringResource, View customView) {
        this.setBigSyncText(getResources().getString(stringResource), customView);
    }

    public void showBigSyncBar() {
        // Repeated calls, such as 2 then 3 then 4, keep the existing view and its running
        // animation.
        if (this.activityBigSyncEnabled) return;
        this.activityBigSyncEnabled = true;

        final ActionBar ab = this.getSupportActionBar();
        if (ab == null) {
            return;
        }

        // Inflates a fresh custom view each time the bar goes from hidden to shown.
        ab.setCustomView(R.layout.view_big_sync_progress);
        ab.setDisplayShowCustomEnabled(true);

        View customView = ab.getCustomView();
        final ImageView spinner = (ImageView) customView.findViewById(R.id.big_sync_progress_spinner);
        final Animation rotation360 = AnimationUtils.loadAnimation(this, R.anim.rotation_360);
        if (rotation360 != null) {
            // A linear interpolator keeps the 360-degree rotation at a constant speed instead of
            // easing at each turn.
            rotation360.setInterpolator(new LinearInterpolator());
            spinner.startAnimation(rotation360);
        }
    }

    public void hideBigSyncBar() {
        if (!this.activityBigSyncEnabled) return;
        this.activityBigSyncEnabled = false;

        final ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            // Only stops showing the custom view; the next showBigSyncBar call replaces it with a
            // new one.
            ab.setDisplayShowCustomEnabled(false);
        }
    }
}
