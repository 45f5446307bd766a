/*
 * Hosts an event's guide home screen: it chooses the center fragment, remembers a navigation URL
 * passed in the launch intent, and opens that URL when the activity resumes. The pending URL and
 * its extras are set in onCreate or onNewIntent and are used once, then cleared, by handleNextUrl
 * from onResume. A locked-content service is started in onCreate, bound in onStart, unbound in
 * onStop and stopped in onDestroy, and isLocked works only while it is bound. While a login prompt
 * is pending, player actions are queued rather than registered, and the queue survives recreation
 * through saved instance state.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCNavigationActionFact;
import com.pelnenix.bearing.beacons.BeaconMonitoringService;
import com.pelnenix.bearing.beacons.EnableBluetoothDialog;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.LoginPromptFragment;
import com.pelnenix.bearing.client.eventdirectory.controller.PushCheckerDialog;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.ActivityFeedTabsFragment;
import com.pelnenix.bearing.client.eventguide.guide.view.GuideFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.search.SearchActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.INavigable;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigation.LockedContentService;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.client.util.ElevationUtility;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EventGuideController extends GuideActivity implements View.OnClickListener, DrawerNavigationHelper.NavigationDrawerCallbacks, LockedContentService.LockedContentVerifier {

    public static final String TAG = EventGuideController.class.getSimpleName();

    /**
     * Navigation URL read from the "nx_url_to_open_next" extra. It is not saved in instance state,
     * so an activity recreated before onResume loses it.
     */
    protected String urlAfter;
    /**
     * Bundle nested under "com.pelnenix.extraData". It is merged into the intent built for
     * urlAfter.
     */
    protected Bundle extrasAfter;

    private PushCheckerDialog checker;
    /**
     * Set to true the first time onStart runs the push check and kept in saved state, so a
     * recreated activity does not prompt again. This class never sets it back to false.
     */
    private boolean isPushDialogOpen = false;
    /**
     * While true, registerPlayerAction adds to deferredPlayerActions instead of passing to the
     * superclass. dispatchDeferredPlayerActions clears it.
     */
    private boolean deferPlayerActions;
    private ArrayList<PlayerAction.TriggerName> deferredPlayerActions;
    /**
     * Posts the delayed Bluetooth prompt. onPause removes every callback, so a prompt still
     * waiting when the activity pauses is dropped.
     */
    private Handler handler = new Handler();
    /**
     * True only after onServiceConnected receives a non-null service. isLocked checks it before
     * touching lockedContentService.
     */
    private boolean isBound = false;
    private LockedContentService lockedContentService;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        // Search intents are forwarded to SearchActivity with the same extras and leave this
        // activity's state untouched.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Intent i = new Intent(this, SearchActivity.class);
            i.putExtras(intent.getExtras());
            startActivity(i);
        } else {
            // Replacing the stored intent makes replaceHomePage read the new extras through
            // getIntent. Unlike onCreate, urlAfter and extrasAfter are overwritten even when the
            // keys are absent, which clears any earlier pending URL.
            setIntent(intent);
            Bundle intentExtras = intent.getExtras();
            urlAfter = getNxUrlToOpenAfter(intentExtras);
            extrasAfter = getExtrasToOpenAfter(intentExtras);
            incrementTappedUnreadNotifications(intentExtras, false);

            replaceHomePage();
            openEventUrlFromGeneralNotification(intent);
        }
    }

    /**
     * Restarts the activity in a fresh task when a notification intent names a different event
     * than the active one. For example, active oid "A" and intent oid "B" relaunch with
     * CLEAR_TASK. If either event is null, or the oids match, nothing happens.
     */
    private void openEventUrlFromGeneralNotification(Intent intent) {
        Event activeEvent = getActiveEvent();
        Event intentEvent = intent.getParcelableExtra("com.pelnenix.activeEvent");

        if (activeEvent != null && intentEvent != null && !activeEvent.getOid().equals(intentEvent.getOid())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected event falls back to the "eventOid" launch extra. This assumes the launch
        // intent carries extras whenever no event is already selected.
        if (Event.getSelectedEvent() == null) {
            Event.setSelectedEvent(getIntent().getExtras().getString("eventOid"));
        }

        //start an instance of the locked content service
        Intent serviceIntent = new Intent(this, LockedContentService.class);
        // The service is started with the active event as its "event" extra, so it is running
        // before onStart binds to it.
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        serviceIntent.putExtra("event", activeEvent);
        startService(serviceIntent);

        Bundle intentExtras = getIntent().getExtras();
        // The pending URL is read only on a fresh creation. A restored activity skips it so the
        // URL is not opened again.
        if (savedInstanceState == null && extrasHasNextNxUrl(intentExtras)) {
            urlAfter = getNxUrlToOpenAfter(intentExtras);
            incrementTappedUnreadNotifications(intentExtras, true);

            if (extrasHasBundleExtras(intentExtras)) {
                extrasAfter = getExtrasToOpenAfter(intentExtras);
            }
        }

        String activeEventId = "";
        if (activeEvent != null) {
            activeEventId = activeEvent.getOid();
        }

        // unpack zoomable maps at startup
        if (!PreferencesHelper.getBooleanPreferenceForEvent(activeEventId, PreferencesHelper.MAPS_READY)) {
            MapInflateManager.getInstance(this).startMapUnpack();

            PreferencesHelper.setBooleanPreferenceForEvent(activeEventId, PreferencesHelper.MAPS_READY, true);
        }

        if (savedInstanceState == null) {
            // When the login prompt should show, player actions are queued.
            // DO_NOT_SHOW_LOGIN_PROMPT_PAGE is recorded before the prompt appears.
            deferPlayerActions = AuthenticationHelper.shouldShowProfileWizardLoginPrompt(activeEventId);
            deferredPlayerActions = new ArrayList<>();

            replaceHomePage();

            // Defaults to expanded only if no value is stored, so a user's earlier choice is kept.
            if(!PreferencesHelper.containBooleanPreferenceForEvent(activeEventId, "isMyItemsExpanded")) {
                PreferencesHelper.setBooleanPreferenceForEvent(activeEventId, "isMyItemsExpanded", true);
            }

            if (!PreferencesHelper.containBooleanPreferenceForEvent(activeEventId, "isEventGuideExpanded")) {
                PreferencesHelper.setBooleanPreferenceForEvent(activeEventId, "isEventGuideExpanded", true);
            }
            if (deferPlayerActions) {
                PreferencesHelper.setBooleanPreferenceForEvent(activeEventId, PreferencesHelper.DO_NOT_SHOW_LOGIN_PROMPT_PAGE, true);
                showLoginPromptFragment();
            }
        } else {
            isPushDialogOpen = savedInstanceState.getBoolean("push_dialog_open", false);
            deferPlayerActions = savedInstanceState.getBoolean("defer_player_actions",false);
            // Restores the queue saved by onSaveInstanceState, so actions deferred before
            // recreation are not lost.
            deferredPlayerActions = savedInstanceState.getParcelableArrayList("deferred_player_actions");
            replaceHomePage();
        }
    }

    /**
     * Adds the prompt without a container view and runs executePendingTransactions, so
     * findFragmentByTag in onActivityResult can find it at once.
     */
    private void showLoginPromptFragment() {
        // inflate into view
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        LoginPromptFragment fragment = new LoginPromptFragment();
        Bundle bundle = new Bundle();
        bundle.putString("event_thumb_url", event.getEventThumbUrl());
        bundle.putString("name", event.getName());
        fragment.setArguments(bundle);

        fragmentTransaction.add(fragment, LoginPromptFragment.TAG);
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The checks run in order and the first match wins: the NAX event selection, then an
     * "activity_feed" default home, then tablet, then the launch area. Each result replaces the
     * fragment tagged "centerFragment" in R.id.container.
     */
    private void replaceHomePage() {
        OpenedEvent openedEvent = new OpenedEvent();
        boolean isActivityFeedHome = "activity_feed".equals(openedEvent.getDefaultHome());
        if (Event.isNAXEventSelected()) {
            exchangeFragmentByTag(new GuideFragment(), "centerFragment", R.id.container);
        } else if (isActivityFeedHome) {
            ActivityFeedTabsFragment activityFeedFragment = new ActivityFeedTabsFragment();
            // The activity feed gets the nested extra bundle from the current intent as its
            // arguments, or null when the key is absent.
            Bundle bundleArgs = getExtrasToOpenAfter(getIntent().getExtras());
            activityFeedFragment.setArguments(bundleArgs);
            exchangeFragmentByTag(activityFeedFragment, "centerFragment", R.id.container);
        } else if (ApplicationDelegate.isTablet()) {
            exchangeFragmentByTag(new TabletSplashFragment(), "centerFragment", R.id.container);
        } else {
            exchangeFragmentByTag(new LaunchAreaFragment(), "centerFragment", R.id.container);
        }
    }

    @Override
    public void registerPlayerAction(PlayerAction.TriggerName action) {
        if (deferPlayerActions) {
            deferredPlayerActions.add(action);
        } else {
            super.registerPlayerAction(action);
        }
    }

    /**
     * The flag is cleared first so later calls go straight through. Queued actions are then
     * registered in arrival order and the list is emptied, so each is sent once.
     */
    public void dispatchDeferredPlayerActions() {
        deferPlayerActions = false;

        for (PlayerAction.TriggerName action : deferredPlayerActions) {
            super.registerPlayerAction(action);
        }
        deferredPlayerActions.clear();
    }

    @Override
    protected void  onStop() {
        super.onStop();

        // Unbinding here pairs with the bind in onStart. isBound is reset because
        // onServiceDisconnected is not called for a deliberate unbind.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ElevationUtility.setToolbarElevation(this, false);

        //bind to locked content service
        if (!bindService(new Intent(this, LockedContentService.class), connection, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onStart", "Unable to bind to locked content service.");
        }

        // Prompt to link push notifications for the current user
        if (!isPushDialogOpen) {
            isPushDialogOpen = true;
            if (checker == null) {
                checker = new PushCheckerDialog(this);
            }

            // Runs after the push check. For beacon-enabled events, the first time it waits 15
            // seconds (15000 ms) and then shows the Bluetooth dialog and stores
            // "promptedBluetooth" as "true". On later runs it starts beacon monitoring directly.
            checker.setCallback(() -> {
                //lets prompt them to turn on bluetooth if enabled for the event
                if (BeaconMonitoringService.enabledForEvent(this, getActiveEvent())) {
                    boolean hasPromptedForBluetooth = "true".equals(EventSetting.settingValueForName("promptedBluetooth"));
                    if (!hasPromptedForBluetooth) {
                        // wait 15 seconds before prompting
                        handler.postDelayed(() -> {
                            EnableBluetoothDialog dialog = new EnableBluetoothDialog();
                            dialog.show(getSupportFragmentManager(), "dialog");
                            EventSetting.saveSettingValueForNameAsync("true", "promptedBluetooth", true);
                        }, TimeUnit.SECONDS.toMillis(15));
                    } else {
                        BeaconMonitoringService.startService(this, "start event", getActiveEvent());
                    }
                }
            });
            checker.checkForPush();
        }

        // Asked on every start when the active event has an oid.
        if (getActiveEvent() != null && getActiveEvent().getOid() != null) {
            // request a respondent access token if needed
            SurveyRespondentAccessToken.asyncRequestNewRespondentAccessTokenForEvent(getActiveEvent().getOid(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EntityMetadata.invalidateCache();
        // finish() does not return, so the steps below still run for this resume.
        if (Event.getSelectedEventJSON() == null) {
            // No selected event is available; close the Activity.
            finish();
        }

        // A signed-in user triggers SIGNUP_LOGIN on each resume. It is queued if the login prompt
        // is still pending.
        if (!TextUtils.isEmpty(User.getInstance().getAccessToken())) {
            registerPlayerAction(PlayerAction.TriggerName.SIGNUP_LOGIN);
        }

        // A pending URL takes priority. The access handler's last action completes only when
        // handleNextUrl opened nothing.
        if (!handleNextUrl()) {
            getAccessHandler().completeLastAction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("push_dialog_open", isPushDialogOpen);
        savedInstanceState.putBoolean("defer_player_actions", deferPlayerActions);
        savedInstanceState.putParcelableArrayList("deferred_player_actions", deferredPlayerActions);
    }

    protected void incrementTappedUnreadNotifications(Bundle extras, boolean isOpenAllowed){
        // Counts the tap only when "fromUnreadNotification" is present and true. A missing bundle
        // or key counts nothing.
        if (getFromUnreadNotification(extras)) {
            AnalyticsEngine.incrementTappedUnreadNotifications();
        }
    }

    @Override
    protected void onPause() {
        // Pending callbacks are cancelled before super.onPause, which drops a queued Bluetooth
        // prompt.
        handler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the service started in onCreate. Binding was already released in onStop.
        stopService(new Intent(this, LockedContentService.class));
    }

    private boolean extrasHasBundleExtras(Bundle extras) {
        return extras != null && extras.containsKey("com.pelnenix.extraData");
    }

    private boolean extrasHasNextNxUrl(Bundle extras) {
        return extras != null && extras.containsKey("nx_url_to_open_next");
    }

    private boolean extrasHasFromUnreadNotification(Bundle extras) {
        return extras != null && extras.containsKey("fromUnreadNotification");
    }

    /**
     * Returns the nested bundle and removes its key from the given bundle, so a second call on
     * that same bundle returns null. A null bundle returns null.
     */
    private Bundle getExtrasToOpenAfter(Bundle extras) {
        Bundle extrasAfter = null;
        if (extrasHasBundleExtras(extras)) {
            extrasAfter = extras.getBundle("com.pelnenix.extraData");
            extras.remove("com.pelnenix.extraData");
        }
        return extrasAfter;
    }

    //view.OnClickListener callback
    @Override
    public void onClick(View view) {

        Object tag = view.getTag();

        // Average case button click
        if (tag instanceof INavigable) {
            // Get the url from the tag
            String url = ((INavigable) tag).getUrl();
            LaunchItem launchItem = null;
            if(tag instanceof LaunchItem) {
                launchItem = (LaunchItem) tag;
                String dynamicUrl = launchItem.getDynamicUrl();
                // A non-empty dynamic URL is logged with an empty app URL. Otherwise the item's
                // app URL and navigation URL are logged.
                if(!TextUtils.isEmpty(dynamicUrl)) {
                    AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, "", dynamicUrl);
                } else {
                    AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, launchItem.getAppUrl(), url);
                }
                AnalyticsEngine.logEventLaunchItemSelectedMetrics((LaunchItem) tag);

                CCAnalyticsExtentions.trackFact(() -> new CCNavigationActionFact("icon",
                        ((LaunchItem)tag).getOid(),
                        "event_guide", null, null));
            }

            // launchItem is null for INavigable tags that are not LaunchItems.
            navigateToLaunchItem(url, launchItem);
        }
    }

    /**
     * Returns null when the bundle or key is missing, and handleNextUrl then does nothing.
     */
    private String getNxUrlToOpenAfter(Bundle extras) {
        String nxUrlToOpenAfter = null;
        if (extrasHasNextNxUrl(extras)) {
            nxUrlToOpenAfter = extras.getString("nx_url_to_open_next");
        }
        return nxUrlToOpenAfter;
    }

    private boolean getFromUnreadNotification(Bundle extras) {
        boolean fromNotification = false;
        if (extrasHasFromUnreadNotification(extras)) {
            fromNotification = extras.getBoolean("fromUnreadNotification");
        }
        return fromNotification;
    }

    /**
     * Used to handle scenarios where the app needs to open a navigation chain after this activity finishes loading
     * @return true if a nav chain was triggered
     */
    public boolean handleNextUrl() {
        // A pending last action in the access handler wins. The stored URL and extras are
        // discarded and false is returned, so onResume then completes that action.
        if (getAccessHandler().getPerformLastAction()) {
            urlAfter = null;
            extrasAfter = null;
            return false;
        }

        boolean wasHandled = false;
        if (urlAfter != null) {
            IntentBuilder navigationBuilder = new IntentBuilder();
            Intent intent = navigationBuilder.buildBaseActivityIntentFromNxUrl(this, urlAfter);

            if(extrasAfter != null) {
                intent.putExtras(extrasAfter);
            }

            // The intent is started only if some activity resolves it. Either way the URL and
            // extras are cleared below, so each URL gets one attempt.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                wasHandled = true;
                startActivity(intent);
            }

            urlAfter = null;
            extrasAfter = null;
        }
        return wasHandled;
    }

    @Override
    public boolean isLocked(String itemId) throws LockedContentService.InitializationError {
        if (isBound) {
            return lockedContentService.isLocked(itemId);
        } else {
            CCLogger.warn(TAG, "isLocked", "Call to isLocked made before service was bound.");
            throw new LockedContentService.InitializationError();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a LockedContentBinder supplies the service. isBound then reflects whether a
            // service reference is held.
            if (service instanceof LockedContentService.LockedContentBinder) {
                LockedContentService.LockedContentBinder binder = (LockedContentService.LockedContentBinder) service;
                lockedContentService = binder.getService();
            }
            isBound = lockedContentService != null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }
    };

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 dismisses the login prompt whatever the result code. Request 555 shows a
        // snackbar only on RESULT_OK.
        if (requestCode == 200) {
            LoginPromptFragment fragment = (LoginPromptFragment) getSupportFragmentManager().findFragmentByTag(LoginPromptFragment.TAG);
            if (fragment != null) {
                fragment.dismiss();
            }
        // live Q&A question was submitted, so show a snackbar
        } else if (resultCode == RESULT_OK && requestCode == 555) {
            View view = findViewById(R.id.container);
            if(view != null) {
                Snackbar.make(view, R.string.live_q_a_question_submitted, Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after creation completes, when the toolbar's child views can be inspected.
        setNavigationAccessibility();
    }

    /**
     * Finds the first AppCompatImageButton among the toolbar's children and gives it an
     * expandable-menu role described as collapsed. It stops after that first match and does
     * nothing when there is no toolbar.
     */
    public void setNavigationAccessibility() {
        if(toolbar == null) {
            return;
        }
        int childCount = toolbar.getChildCount();
        for(int i = 0; i < childCount; i++) {
            if(toolbar != null && toolbar.getChildAt(i) instanceof AppCompatImageButton) {
                AccessibilityUtility.setExpandableMenuRoleStateDescr(toolbar.getChildAt(i), " ",
                        false,
                        getString(R.string.description_event_guide_side_nav,
                                getString(R.string.description_collapsed)),
                        getContext());
                break;
            }
        }
    }

}
