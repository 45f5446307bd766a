/*
 * Runs the event directory screen: it hosts a current-events list fragment under the tag
 * "centerFragment" and a past-events list fragment under "pastFragment", and drives a toolbar
 * search box whose state lives in a SearchParcel that survives activity recreation. When
 * StartupService reports that a startup task is needed, onStart shows a non-cancelable progress
 * dialog, listens for the task's local broadcasts and waits for the finished action; otherwise it
 * calls onAppStartupTaskFinished directly. That finish step adds the fragments if they are
 * missing, sets the title and starts a one-minute user refresh loop. It also opens the splash
 * screen for an event named by the launch URI's event_oid parameter. onCreate, onCreateOptionsMenu
 * and the search listeners all call checkShowingSearchScreen, which keeps the landing and hint
 * overlays in step with the expanded and submitted search state.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.NamedAsyncTask;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventdirectory.event.EventDirectoryFragment;
import com.pelnenix.bearing.client.eventdirectory.event.PastEventsListFragment;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.global.controller.SplashController;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.notifications.NotificationSyncHelper;
import com.pelnenix.bearing.client.startup.StartupService;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.newrelic.agent.android.NewRelic;

import org.json.JSONObject;

/**
 * Implements Runnable so that the activity itself is the periodic user-refresh task posted to
 * userUpdateHandler, and onStop can cancel it with removeCallbacks(this).
 */
public class EventDirectoryController extends BaseDrawerOrBottomNavActivity implements ManagedPermissionActivity, Runnable {

    @Override
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.APP;
    }

    private static final String TAG = EventDirectoryController.class.getSimpleName();

    private PermissionManager permissionManager;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so run()
     * is posted back onto the main thread.
     */
    private Handler userUpdateHandler = new Handler();

    /**
     * Null until first read through getSearchParcel or restored in onCreate, so code should read
     * it through that getter and not this field.
     */
    private SearchParcel searchParcel;

    /**
     * Set only when a startup task is needed; it stays null otherwise, and
     * unregisterLocalBroadcastListener checks for that.
     */
    BroadcastReceiver receiver;

    /**
     * Assigned in onCreateOptionsMenu and null before the menu exists, which is why
     * expandSearchView checks it first.
     */
    MenuItem searchMenuItem;

    private LinearLayout searchHintScreen;
    private TextView searchHintBody;
    RelativeLayout searchLandingScreen;
    ImageView searchLandingBg;
    TextView searchLandingHeader;
    TextView searchLandingBody;
    LinearLayout searchLandingBtn;


    @Override
    protected int specifyContentViewId() {
        return R.layout.view_event_directory;
    }

    @Override
    protected boolean isBadgeable() {
        // Notifications?  Not on the directory!
        return false;
    }

    @Override
    protected void onDrawerOpen() {

    }

    @Override
    protected void onDrawerClose() {
        // Hides the keyboard when the drawer closes, so it does not stay up over the content
        // behind the drawer.
        AndroidUtility.dismissKeyboard(this);
    }

    /**
     * Marks the search as expanded before refreshing the overlays, so checkShowingSearchScreen
     * takes its expanded branch. It then focuses the action view and toggles the soft keyboard for
     * that field.
     */
    public void onExpandSearchView(MenuItem item){
        super.onExpandSearchView(item);
        getSearchParcel().setSearchExpanded(true);
        checkShowingSearchScreen();
        item.getActionView().requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCollapseSearchView(MenuItem item) {
        super.onCollapseSearchView(item);
        // Clearing both the typed and the submitted text means the next expansion finds no
        // submitted search and shows the landing screen again.
        getSearchParcel().setSearchExpanded(false);
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSubmittedSearch(null);
        Fragment f = getSupportFragmentManager().findFragmentByTag("centerFragment");
        if(f instanceof EventDirectoryFragment){
            ((EventDirectoryFragment) f).resetList();
        }
        // A null search resets the past-events list, and its container is hidden again until a new
        // search is submitted.
        Fragment past = getSupportFragmentManager().findFragmentByTag("pastFragment");
        if(past instanceof PastEventsListFragment){
            ((PastEventsListFragment) past).doSearch(null);
            findViewById(R.id.past_events_container).setVisibility(View.GONE);
        }

        // The parcel is now collapsed, so this takes the branch that hides the hint after a delay.
        checkShowingSearchScreen();
    }

    public void showSearchHintScreen(){
        // Only searchHintScreen is null-checked, because onCreate looks up both hint views
        // together.
        if(searchHintScreen!=null){
            searchHintScreen.setVisibility(View.VISIBLE);
            searchHintBody.setVisibility(View.VISIBLE);
        }
    }
    public void hideSearchHintScreen(){
        if(searchHintScreen!=null){
            searchHintScreen.setVisibility(View.GONE);
            searchHintBody.setVisibility(View.GONE);
        }
    }
    /**
     * Picks the overlay from two flags. Expanded with no submitted text shows the animated landing
     * screen on phones and the hint screen on tablets. Expanded with submitted text hides both
     * overlays. Collapsed hides the hint screen 400 ms later and leaves the landing screen alone.
     */
    public void checkShowingSearchScreen(){
        if(getSearchParcel().isSearchExpanded()){
            if(TextUtils.isEmpty(getSearchParcel().getSubmittedSearch())){

                ElevationUtility.setToolbarElevation(this,true);
                if(!isTablet()){
                    searchLandingScreen.setVisibility(View.VISIBLE);
                    // Header, button, body and background all start invisible, so only the views
                    // animated below appear; the header and button stay hidden in this path.
                    searchLandingHeader.setVisibility(View.INVISIBLE);
                    searchLandingBtn.setVisibility(View.INVISIBLE);
                    searchLandingBody.setVisibility(View.INVISIBLE);
                    searchLandingBg.setVisibility(View.INVISIBLE);
                    // One fade-in animation is loaded and started on the body and, outside custom
                    // apps, on the background too.
                    Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in_300);
                    searchLandingBody.startAnimation(anim);
                    searchLandingBody.setVisibility(View.VISIBLE);
                    if(!ApplicationDelegate.isCustomApp()){
                        // Moves the background 300 pixels down from its laid-out position before
                        // it fades in.
                        searchLandingBg.setTranslationY(300f);
                        searchLandingBg.startAnimation(anim);
                        searchLandingBg.setVisibility(View.VISIBLE);
                    }
                }else{
                    showSearchHintScreen();
                }

            }else{
                searchLandingScreen.setVisibility(View.GONE);
                hideSearchHintScreen();
            }
        }else{
            // The wait runs on a pool thread so the UI thread is not blocked. onPostExecute then
            // hides the hint on the UI thread, and an interrupted sleep still ends in the hide.
            new NamedAsyncTask<Void,Void,Void>(){

                @Override
                protected Void doNamedInBackground() {
                    try{
                        Thread.sleep(400l);
                    }catch (InterruptedException ie){

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    hideSearchHintScreen();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* *********************************************************************************************
     *  Activity hooks
     * *********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores search state saved by onSaveInstanceState before anything reads it; on a fresh
        // launch the parcel is created lazily instead.
        if (null != savedInstanceState) {
            this.searchParcel = (SearchParcel)savedInstanceState.getParcelable("search_parcel");
        }

        this.permissionManager = new PermissionManager(this);

        // Set the screenshot mode
        PreferencesHelper.setIsScreenshotMode(getIntent().getBooleanExtra("screenshot_mode", false));

        searchHintScreen = (LinearLayout)findViewById(R.id.event_directory_search_background);
        searchHintBody = (TextView)findViewById(R.id.event_directory_search_hint_body);
        searchLandingScreen = (RelativeLayout)findViewById(R.id.directory_search_landing);
        searchLandingBtn = (LinearLayout)findViewById(R.id.directory_search_landing_btn);
        searchLandingBg = (ImageView)findViewById(R.id.directory_search_landing_bg);
        searchLandingHeader = (TextView)findViewById(R.id.directory_search_landing_header);
        searchLandingBody = (TextView)findViewById(R.id.directory_search_landing_body);
        // Custom apps never show the landing background; checkShowingSearchScreen also skips
        // animating it for them.
        if(ApplicationDelegate.isCustomApp()){
            searchLandingBg.setVisibility(View.INVISIBLE);
        }

        // Must run after the view lookups above, because it touches each of those views.
        setupSearchLanding();

        // Finish if launched from the launcher while not at the root of the task.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    null!=intent.getAction() && intent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Open a pending nx url, if the extras contain one.
        Bundle bundle = this.getIntent().getExtras();
        // The extras in "com.pelnenix.extraData" are copied onto the built intent. Any exception
        // from building or starting it is only logged, and the directory keeps loading.
        if (bundle != null) {
            String nxUrl = bundle.getString("nx_url_to_open_next");
            if (!TextUtils.isEmpty(nxUrl)) {
                Bundle extraData = (Bundle)bundle.getBundle("com.pelnenix.extraData");
                try {
                    Intent nxIntent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, nxUrl);
                    if (nxIntent != null) {
                        nxIntent.putExtras(extraData);
                        this.startActivity(nxIntent);
                    }
                } catch (Exception e) {
                    CCLogger.error(TAG, "onCreate", String.format("Error opening nx url = %s. Error message = %s", nxUrl, e.getLocalizedMessage()), e);
                }
            }
        }
        // Analytics and beacon monitoring start on every onCreate that gets past the launcher
        // check.
        startService(new Intent(this, AnalyticsEngine.class));
        BeaconMonitoringService.startService(this, "event-directory-opened");

        // When a startup task is pending, the fragments are added later by
        // onAppStartupTaskFinished, once the task finishes.
        if (!StartupService.startupTaskNeeded()) {
            showEventDirectoryFragment();
        }

        // Removes the event OID attribute from New Relic, so later reports from the directory
        // carry no event.
        NewRelic.removeAttribute(TrackedParameterType.EVENT_OID.toString());
    }


    /**
     * Puts the screen into the landing state (landing visible, hint hidden, toolbar elevated) and
     * wires the landing button. On phones the button runs search_box_out, hiding the header, body
     * and background when it starts and expanding the search when it ends; on tablets it expands
     * the search at once.
     */
    private void setupSearchLanding(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        searchLandingScreen.setVisibility(View.VISIBLE);
        ElevationUtility.setToolbarElevation(this,true);

        searchHintScreen.setVisibility(View.GONE);
        // The hint body reuses the landing body text, so tablets, which show the hint instead of
        // the landing screen, show the same wording.
        searchHintBody.setText(R.string.directory_search_landing_body);
        searchLandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTablet()){
                    Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.search_box_out);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            searchLandingHeader.setVisibility(View.INVISIBLE);
                            searchLandingBody.setVisibility(View.INVISIBLE);
                            searchLandingBg.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Expanding at animation end, then removing the button, keeps the
                            // button from being tapped again while the search view is open.
                            searchMenuItem.expandActionView();
                            searchLandingBtn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    searchLandingBtn.startAnimation(anim);
                }else{
                    searchMenuItem.expandActionView();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class menu is created first, and the directory menu's items are then added to
        // the same Menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.directory_menu, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView sv = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        sv.setQueryHint(getString(R.string.directory_search_landing_hint));

        // Reads the saved typed text and the expanded flag, so a recreated activity can reopen the
        // search box as it was.
        String query = getSearchParcel().getOngoingSearch().toString();
        boolean isExpanded = getSearchParcel().isSearchExpanded();

        // The hint is shown only while the box is expanded and nothing has been submitted, the
        // same rule that checkShowingSearchScreen applies.
        if (isExpanded && TextUtils.isEmpty(getSearchParcel().getSubmittedSearch())) {
            showSearchHintScreen();
        } else {
            hideSearchHintScreen();
        }

        if (isExpanded) {
            searchMenuItem.expandActionView();
            // Passing false restores the text without submitting it again. The keyboard is then
            // dismissed until the user taps the box.
            sv.setQuery(query, false);
            AndroidUtility.dismissKeyboard(this);
            sv.clearFocus(); // Hide the keyboard... we don't need it yet.
        } else {
            searchMenuItem.collapseActionView();
        }

        // Submitting stores the text, sends it to both fragments, hides both overlays and drops
        // the toolbar elevation. Each keystroke only records the typed text in the parcel, so it
        // can be restored after recreation.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                AndroidUtility.dismissKeyboard(EventDirectoryController.this);
                getSearchParcel().setSubmittedSearch(s);
                submitSearch();
                hideSearchHintScreen();
                searchLandingScreen.setVisibility(View.GONE);
                ElevationUtility.setToolbarElevation(EventDirectoryController.this,false);
                sv.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                getSearchParcel().setOngoingSearch(s);
                return true;
            }
        });

        if(ApplicationDelegate.isCustomApp()){
            // In custom apps, focusing the search box hides the event search hint of the
            // current-events fragment.
            sv.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                Fragment f = getSupportFragmentManager().findFragmentByTag("centerFragment");
                if(f instanceof EventDirectoryFragment && hasFocus){
                    ((EventDirectoryFragment) f).toggleEventSearchHint(false);

                }
            });
        }

        // A final sync of the overlays once the menu and the restored state are in place.
        checkShowingSearchScreen();


        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null parcel is saved as null; onCreate then restores null and getSearchParcel creates
        // a fresh one.
        outState.putParcelable("search_parcel", this.searchParcel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results go to the manager created in onCreate, which getPermissionManager
        // also returns.
        this.permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public PermissionManager getPermissionManager() {
        return this.permissionManager;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears the pending notification count on every start.
        PendingNotificationsCount.getInstance().clear();

        // The receiver is registered before the work is enqueued, so the task's started, progress
        // and finished broadcasts reach it. Without a task, the finish step runs on every onStart,
        // which restarts the refresh loop and checks the deep link again.
        if (StartupService.startupTaskNeeded()) {
            showProgressDialog();
            registerLocalBroadcastListener();
            StartupService.enqueueWork(this, new Intent(this, StartupService.class));
        } else {
            onAppStartupTaskFinished();
        }
    }

    /**
     * Removing any pending run before posting keeps at most one refresh queued, and the first
     * refresh runs on the next pass of the main looper.
     */
    private void updateUserInfo() {
        this.userUpdateHandler.removeCallbacks(this);
        this.userUpdateHandler.post(this);
    }

    @Override
    public void run() {
        // Clears any other queued run first, so the postDelayed call below leaves exactly one
        // pending refresh.
        this.userUpdateHandler.removeCallbacks(this);

        // With no network, the refresh is skipped for this cycle, but the next cycle is still
        // scheduled.
        if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            new NamedAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doNamedInBackground() {
                    User.getInstance().updateSynchronously();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handleUserUpdate();
                }
            }.execute();
        }

        // Reschedules itself every 60000 ms, one minute. The loop stops only when onStop removes
        // the callbacks.
        this.userUpdateHandler.postDelayed(this, 60000);
    }

    /**
     * Runs on the UI thread after a user refresh. Unauthenticated users and app-level admins are
     * skipped. Everyone else has their dissociated preview events deleted, but only when the count
     * is above zero.
     */
    private void handleUserUpdate() {
        if (!AuthenticationHelper.isAuthenticated()) {
            return;
        }

        if (User.getInstance().isAdminAtAppLevel()) {
            return;
        }

        int count = User.getInstance().getDissociatedPreviewEventsCount();

        if (count > 0) {
            User.getInstance().deleteDissociatedPreviewEvents();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the selected event, because no event is selected while the directory
        // is showing; the deep-link task selects one just before leaving.
        Event.setSelectedEvent((JSONObject) null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both startup listening and the refresh loop while the activity is not visible;
        // onStart sets them up again as needed.
        unregisterLocalBroadcastListener();
        this.userUpdateHandler.removeCallbacks(this);
    }

    /* *********************************************************************************************
     *  Public methods
     * *********************************************************************************************/

    public SearchParcel getSearchParcel() {
        // Created lazily, so every caller gets a parcel even before onCreate restores one or when
        // none was saved.
        if (null == this.searchParcel) {
            this.searchParcel = new SearchParcel();
        }

        return this.searchParcel;
    }

    /* *********************************************************************************************
     *  Private methods
     * *********************************************************************************************/

    private void registerLocalBroadcastListener() {
        // Maps three startup actions. Started shows the dialog, which is a no-op if it is already
        // showing. Finished runs the finish step. A progress broadcast carries either a "message"
        // string or a "progress" int; the -1 default marks a missing percentage, which is ignored.
        this.receiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.pelnenix.SPLASH_TASK_STARTED".equals(action)) {
                        showProgressDialog();
                    } else if ("com.pelnenix.SPLASH_TASK_PROGRESS".equals(action)) {
                        String msg = intent.getStringExtra("message");
                        if (null != msg) { // Progress Message
                            setDialogMessage(msg);
                        } else { // Progress Percentage
                            int perc = intent.getIntExtra("progress", -1);
                            if (-1 != perc) {
                                setBarProgress(perc);
                            }
                        }
                    } else if ("com.pelnenix.SPLASH_TASK_FINISHED".equals(action)) {
                        onAppStartupTaskFinished();
                    }
                }
            };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.SPLASH_TASK_STARTED");
        filter.addAction("com.pelnenix.SPLASH_TASK_PROGRESS");
        filter.addAction("com.pelnenix.SPLASH_TASK_FINISHED");

        // Registration uses the application context's LocalBroadcastManager, and
        // unregisterLocalBroadcastListener looks up the same instance.
        LocalBroadcastManager localBroadcastManager
                = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(this.receiver, filter);
        }
    }

    private void unregisterLocalBroadcastListener() {
        if (null != this.receiver) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(this.receiver);
        }
    }

    /**
     * The fragments are added only when no "centerFragment" exists, so repeated calls from
     * onCreate and the finish step do not stack copies. Both fragments are added in one try block.
     * An IllegalStateException is logged and returns false, which stops the rest of
     * onAppStartupTaskFinished.
     */
    private boolean showEventDirectoryFragment() {
        Fragment centerFragment = getSupportFragmentManager().findFragmentByTag("centerFragment");
        if (null == centerFragment) {
            EventDirectoryFragment eventDirectoryFragment = new EventDirectoryFragment();
            try {
                exchangeFragmentByTag(eventDirectoryFragment, "centerFragment", R.id.container);
                exchangeFragmentByTag(new PastEventsListFragment(), "pastFragment", R.id.past_events_container);
            } catch (IllegalStateException e) {
                CCLogger.error(TAG, "showEventDirectoryFragment", "illegal state exception in exchangeFragmentByTag",
                        e);
                return false;
            }

        }
        return true;
    }
    /**
     * Order matters: theme and dialog dismissal first, then the overlays and fragments. Setup
     * stops if the fragments cannot be added; otherwise it continues with push settings, provider
     * install, title, the refresh loop and the deep-link check.
     */
    private void onAppStartupTaskFinished() {
        updateTheme();

        dismissProgressDialog();
        checkShowingSearchScreen();
        if (!showEventDirectoryFragment()) {
            return;
        }


        if (PreferencesHelper.getIsScreenshotMode()) {
            NotificationSyncHelper.enablePushNotifications(false);
        }

        checkPlayServices();

        // Uses the "appDisplayName" app setting as the title and falls back to the default string
        // resource when it is null.
        String title = AppSetting.settingValueForName("appDisplayName");
        if (null != title) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.directory_title_default));
        }

        this.updateUserInfo();

        String eventOid = null;

        Intent intent = getIntent();
        if (null != intent) {
            // The event OID comes from the launch data URI; for example, a URI ending in
            // "?event_oid=42" gives "42". A missing URI or parameter leaves it null, and no lookup
            // runs.
            Uri uri = intent.getData();

            if (uri != null) {
                Uri parsedUri = Uri.parse(uri.toString());
                eventOid = parsedUri.getQueryParameter("event_oid");
            }
        }

        if (!TextUtils.isEmpty(eventOid)) {
            // Tied to the activity: when the activity detaches, the task cancels itself, and
            // onPostExecute then returns early. Otherwise the event found by OID becomes the
            // selected event and is passed to SplashController, and this activity finishes.
            new CustomAsyncTask<String, Void, Event>(this) {
                @Override
                protected void onActivityDetached() {
                    super.onActivityDetached();
                    cancel(true);
                }

                @Override
                protected Event doInBackground(String... params) {
                    return SyncObject.findFirstByOid(Event.class, params[0]);
                }

                @Override
                protected void onPostExecute(Event event) {
                    super.onPostExecute(event);

                    if (isCancelled()) {
                        return;
                    }

                    Event.setSelectedEvent(event);

                    if (null != EventDirectoryController.this) {
                        Intent intent = new Intent(EventDirectoryController.this, SplashController.class);
                        intent.putExtra("com.pelnenix.activeEvent", event);
                        EventDirectoryController.this.startActivity(intent);

                        EventDirectoryController.this.finish();
                    }
                }
            }.execute(eventOid);
        }
    }

    /**
     * Clamps to 0..100 before use, so 130 becomes 100 and -5 becomes 0. Nothing happens while no
     * dialog fragment is attached under the tag.
     */
    public void setBarProgress(int percentage) {
        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }
        Fragment frag = getSupportFragmentManager().findFragmentByTag("progressDialogTag");
        if (null != frag) {
            ProgressDialogFragment progress = (ProgressDialogFragment)frag;
            progress.setProgress(percentage);
        }
    }

    /**
     * Looking up the tag first keeps the dialog to one instance, because both onStart and the
     * started broadcast call this method. It is skipped when the fragment manager is already
     * destroyed.
     */
    private void showProgressDialog() {
        ProgressDialogFragment progress = new ProgressDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && !fm.isDestroyed()) {
            Fragment dialog =  fm.findFragmentByTag("progressDialogTag");
            if (null == dialog) {
                progress.show(fm, "progressDialogTag");
            }
        }
    }

    private void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("progressDialogTag");
        if (null != dialog) {
            ((DialogFragment)dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Posts the update to the UI thread; when called from the main thread, runOnUiThread runs it
     * at once.
     */
    public void setDialogMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment dialog = getSupportFragmentManager().findFragmentByTag("progressDialogTag");

                if (null != dialog) {
                    ProgressDialogFragment progress = (ProgressDialogFragment)dialog;
                    progress.setMessage(message);
                }
            }
        });
    }

    /**
     * Asks Play services to update the security provider in the background. A user-resolvable
     * failure shows the Play services error dialog with request code 9000; any other failure is
     * ignored.
     */
    private void checkPlayServices() {
        //This runs in the background.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                //nothing to do
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                // Recoverable error
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                if (apiAvailability.isUserResolvableError(errorCode)) {
                    apiAvailability.getErrorDialog(
                            EventDirectoryController.this, errorCode, 9000 /* requestCode */).show();
                    return;
                }
            }
        });

    }

    /**
     * Holds the percentage and message in fields, so values set before onCreateDialog are applied
     * when the dialog is built, and later calls update the live dialog. The default message comes
     * from a string resource, read through the application context when the fragment is created.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        private int percentage = 0;
        private String message = ApplicationDelegate.getContext().getString(R.string.directory_initialize_message);
        private ProgressDialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            this.dialog = new ProgressDialog(this.getActivity());
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.setMessage(this.message);
            this.dialog.setProgress(percentage);
            // Not cancelable, so the user cannot dismiss it by hand; dismissProgressDialog
            // dismisses it when the startup task finishes.
            this.dialog.setCancelable(false);

            return this.dialog;
        }

        public void setMessage(String message) {
            this.message = message;
            if (this.dialog!=null) this.dialog.setMessage(this.message);
        }

        public void setProgress(int percentage) {
            this.percentage = percentage;
            if (this.dialog!=null) this.dialog.setProgress(percentage);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

    }

    public void expandSearchView(){
        // Returns quietly when the options menu has not been created yet.
        if(searchMenuItem == null) return;
        searchMenuItem.expandActionView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the next finish step read the event_oid from the latest
        // launch and not the first one.
        setIntent(intent);
    }

    /**
     * Sends the submitted text to both list fragments. It makes the past-events container visible
     * only when the past fragment exists; collapsing the search hides the container again.
     */
    public void submitSearch(){
        Fragment f = getSupportFragmentManager().findFragmentByTag("centerFragment");
        if(f instanceof EventDirectoryFragment) {
            ((EventDirectoryFragment) f).doSearch(getSearchParcel().getSubmittedSearch().toString());
        }
        Fragment past = getSupportFragmentManager().findFragmentByTag("pastFragment");
        if(past instanceof PastEventsListFragment) {
            ((PastEventsListFragment) past).doSearch(getSearchParcel().getSubmittedSearch().toString());
            findViewById(R.id.past_events_container).setVisibility(View.VISIBLE);
        }

    }

}
