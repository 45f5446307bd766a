/*
 * Shows one session's details as a single RecyclerView list and handles the user's actions on it:
 * schedule, bookmark, rating, reminder, note, photo and check-in. buildOtherObjects turns data
 * cached in SessionViewModel into an ordered list of data binders, and
 * onFinishFetchingAllRelatedObjects attaches the resulting adapter, restores the scroll position
 * and starts the live Q&A and user-photo loads. Network results, schedule changes and user changes
 * arrive as local broadcasts, received only between onStart and onStop. A content observer on the
 * selected event's URI refreshes the whole list. The main section is the first binder, so every
 * change to its view-model state is followed by notifyItemChanged(0).
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.facts.CCPageViewFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SnappingLinearLayoutManager;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AlertBannerDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LiveQADataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PresenterDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionPhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SimpleTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerActions;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.SurveyPollAlertBanner;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.eventguide.detail.net.SessionUserPhotosFetcher;
import com.pelnenix.bearing.client.eventguide.detail.viewmodel.SessionViewModel;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.RatingBarAlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.reminders.SessionDetailReminderDialogFrag;
import com.pelnenix.bearing.client.eventguide.schedule.SessionRequirements;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.model.Track;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.VirtualRoom;
import com.pelnenix.bearing.client.socialsharing.handlers.CheckinHubHandler;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpDispatch;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.date.DateUtility;
import com.cvent.oss.android.util.ThreadUtil;
import com.google.android.material.snackbar.Snackbar;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionDetailFragment extends ShareableDetailFragment<Session> implements DetailOptionallyLoginCallback, SessionDetailMainCallback {

    /**
     * Log tag for CCLogger calls, equal to the simple class name.
     */
    private static final String TAG = SessionDetailFragment.class.getSimpleName();
    /**
     * Action and extra key shared by LiveQAStateCallback, which sends the state JSON, and the
     * receiver registered in onStart, which parses it; the static callback holds no fragment
     * reference, so the broadcast is the only link back.
     */
    private static final String LIVE_QA_BROADCAST_ACTION = "com.pelnenix.session.detail.liveQAStateChanged";
    private static final String LIVE_QA_DATA = "liveQAStateData";
    /**
     * Fragment-scoped view model that keeps the built sections (main data, presenters, tags,
     * polls, surveys, photos and so on); buildOtherObjects builds each list only while its getter
     * returns null.
     */
    private SessionViewModel sessionViewModel = null;

    /**
     * Layout-manager scroll state, captured in onPause, written to the bundle in
     * onSaveInstanceState and reapplied after the adapter is attached.
     */
    private Parcelable listState;
    private RecyclerView recyclerView;
    /**
     * Assigned only at the end of buildOtherObjects, which is why handlers and callbacks check it
     * for null before notifying.
     */
    private RecyclerViewListBindAdapter adapter;

    private BookmarkHelper bookmarkHelper;

    private BroadcastReceiver broadcastReceiver;
    private ContentObserver contentObserver;
    /**
     * Controls whether onStart reports the VIEW_SESSION_DETAIL player action; onCreate turns this
     * off when restoring from saved state, so a recreation does not report the view again.
     */
    private GameState gameState;

    /**
     * Created only when the live_qa feature is on; updateLiveQAState returns early while it is
     * null.
     */
    private LiveQADataBinder liveQaDataBinder;
    /**
     * Starts with empty text and gets the live Q&A title only once an enabled state has been
     * received.
     */
    private SectionHeaderDataBinder liveQASectionHeaderBinder;

    private SessionUserPhotosFetcher photosFetcher;
    /**
     * Photo URI returned by the camera, kept in the bundle as a string so it survives recreation
     * while the camera app is in front.
     */
    private Uri imagePath = null;
    /**
     * Set in onActivityResult and cleared in onResume, where the share dialog is actually opened.
     */
    private boolean launchPhotoSharingDialog;
    /**
     * Stays null when the photos section is not added; populatePhotos and fetchUserGeneratedPhotos
     * check it before use.
     */
    private SessionPhotoDataBinder photoDataBinder;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gets the view model if onCreate has not yet assigned it.
        if(sessionViewModel == null)
            sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        // Stores the state captured at the last onPause; this is null if the fragment was never
        // paused.
        outState.putParcelable("recycler_layout_position", listState);
        // The Uri is written as a string and parsed back with Uri.parse in onCreate.
        if(imagePath != null) {
            outState.putString("imagePath", imagePath.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the check-in item.
        setHasOptionsMenu(true);
        this.sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        bookmarkHelper = new BookmarkHelper();
        gameState = new GameState();

        // A non-null bundle means the fragment is being recreated: restore scroll state and camera
        // URI, and suppress the repeat player action.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            if(savedInstanceState.getString("imagePath") != null)
                this.imagePath = Uri.parse(savedInstanceState.getString("imagePath"));
            gameState.setRegisterPlayerAction(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the RecyclerView and progress bar are looked up later, once
        // related objects have been fetched.
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // Saving here keeps the scroll position when the user returns from another screen, not
            // only across recreation.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();

        View view = getView();
        // The fetch can finish after the view is destroyed; in that case there is nothing to bind.
        if(view == null)
            return;

        recyclerView = view.findViewById(R.id.view_detail_main_recyclerview);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations lets notifyItemChanged(0) rebind the main row in place
        // without a cross-fade each time a bookmark, rating or schedule state changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new SnappingLinearLayoutManager(getActivity()));
        // Uses the adapter field built by buildOtherObjects; if the data model was null there,
        // this may be null and the list shows nothing.
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // this disables the recyclerview scroll down indicator for text readers.
        AccessibilityUtility.removeListIndicator(recyclerView);

        // Restored after the adapter is set, so the layout manager can apply the pending position
        // once items are laid out.
        if (listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
        ProgressBar progressBar = view.findViewById(R.id.view_detail_main_progressbar);
        // The progress bar is hidden only after the list has been made visible.
        progressBar.setVisibility(View.GONE);

        // Uses the same feature flag that gates the live Q&A binders, so a state response always
        // has binders to update when the flag is on.
        if (ApplicationSettings.isFeatureEnabled("live_qa")) {
            loadLiveQaState();
        }

        if (getDataModel() != null) {
            // forceFetch is false, so user photos already loaded into the view model are reused
            // instead of fetched again.
            fetchUserGeneratedPhotos(false);
        }
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);
        // With no data model, no binders are built and the adapter field keeps its previous value.
        if (getDataModel() == null) {
            return;
        }
        List<RecyclerViewDataBinder> dataBinders = new ArrayList<>();
        // This local adapter shadows the field; every binder is constructed against it, and the
        // field is assigned only after all binders are added.
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        // Locale.US keeps the lowercasing independent of the device locale, so the key is always
        // the lowercase session class name.
        LocalizationResIdHelper resourceHelper = new LocalizationResIdHelper(Session.class.getSimpleName().toLowerCase(Locale.US));
        Event event = Event.getSelectedEvent();

        // The main section is built once per view model, but bookmark and rating are reread from
        // the database on every build because they can change elsewhere.
        if(sessionViewModel.getRelatedMainData() == null)
            sessionViewModel.setRelatedMainData(buildMainSection());
        sessionViewModel.getRelatedMainData().setSessionDetailMainCallback(this);
        sessionViewModel.getRelatedMainData().setIsBookmarked(Bookmark.isBookmark(getTableName(), getOid()));
        Rating rating = Rating.findRatingWithTableNameAndEntityOid(getTableName(), getOid());
        // A session that has never been rated shows 0.
        sessionViewModel.getRelatedMainData().setRating(rating != null ? rating.getRating() : 0);

        ScheduleItem scheduleItem = ScheduleItem.scheduleItemForActivity(getDataModel());
        // Example: no schedule item gives ADD; an item with status registered gives REMOVE; an
        // item with pending_registration goes back to ADD.
        AvailableAction scheduleAction = AvailableAction.ADD_TO_SCHEDULE;
        if (scheduleItem != null) {
            scheduleAction = AvailableAction.REMOVE_FROM_SCHEDULE;
            if (ScheduleItem.RegistrationStatus.pending_registration.name().equals(scheduleItem.getRegistrationStatus())) {
                // A pending registration still offers the add action.
                scheduleAction = AvailableAction.ADD_TO_SCHEDULE;
            }
        }

        // Starts from the cached enabled flag and is forced disabled while either a registration
        // or an unregistration is pending.
        boolean disableScheduleButton = !sessionViewModel.getRelatedMainData().isScheduleButtonEnabled();
        if (scheduleItem != null) {
            if (ScheduleItem.RegistrationStatus.pending_registration.name().equals(scheduleItem.getRegistrationStatus()) ||
                ScheduleItem.RegistrationStatus.pending_unregistration.name().equals(scheduleItem.getRegistrationStatus())) {
                disableScheduleButton = true;
            }
        }

        boolean sessionRemovalAttempted = scheduleAction == AvailableAction.REMOVE_FROM_SCHEDULE;
        // Capacity status depends on whether removal is the offered action, the disabled state,
        // the event's capacity integration setting and the current user; the receiver recomputes
        // it the same way.
        int capacityStatus = getDataModel().getCapacityStatus(
                sessionRemovalAttempted,
                disableScheduleButton,
                event.getSessionCapacityIntegrationEnabled(),
                User.getInstance());

        if (!Session.isSchedulingEnabled(event.isSessionSchedulingEnabled(), capacityStatus)) {
            // When scheduling is not allowed for this event and capacity status, the main section
            // offers no schedule action at all.
            scheduleAction = AvailableAction.NO_AVAILABLE_ACTION;
        }
        sessionViewModel.getRelatedMainData().setAvailableScheduleAction(scheduleAction);
        sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(!disableScheduleButton);

        sessionViewModel.getRelatedMainData().setCapacityStatus(capacityStatus);
        // The main section is always the first binder, and banners are inserted at index 1, so it
        // stays at adapter position 0 for every notifyItemChanged(0) call.
        dataBinders.add(new SessionMainSectionDataBinder(adapter, this, sessionViewModel.getRelatedMainData()));

        if (ApplicationSettings.isFeatureEnabled("live_qa")) {
            // Empty header text until updateLiveQAState receives an enabled state.
            liveQASectionHeaderBinder =  new SectionHeaderDataBinder(adapter, "", R.id.sessionDetail_liveQA_title);
            dataBinders.add(liveQASectionHeaderBinder);

            liveQaDataBinder = new LiveQADataBinder(adapter, getOid(), null);
            dataBinders.add(liveQaDataBinder);
        }

        // The ExpandableText is cached, so its expanded state lives in the view model; header and
        // text are added only when the description is non-empty.
        if(sessionViewModel.getDescriptionData() == null)
            sessionViewModel.setDescriptionData(new ExpandableText(getDataModel().getSessionDescription()));
        if (!TextUtils.isEmpty(sessionViewModel.getDescriptionData().getText())) {
            dataBinders.add(new SectionHeaderDataBinder (adapter, getString(R.string.session_detail_description_title), R.id.sessionDetail_description_title));
            dataBinders.add(new DescriptiveTextDataBinder(adapter, sessionViewModel.getDescriptionData()));
        }

        // Presenters are loaded once per view model and their section is skipped when the list is
        // empty.
        if(sessionViewModel.getRelatedPresenters() == null)
            sessionViewModel.setRelatedPresenters(buildPresenters());
        if (!sessionViewModel.getRelatedPresenters().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_presenters_title), R.id.sessionDetail_presenters_title));
            dataBinders.add(new PresenterDataBinder(adapter, sessionViewModel.getRelatedPresenters()));
        }

        if(sessionViewModel.getRelatedTags() == null)
            sessionViewModel.setRelatedTags(buildTags());

        // Collected from the related tags and passed to both buildPolls and buildSurveys together
        // with the session.
        Set<String> tagNames = new HashSet<>(sessionViewModel.getRelatedTags().size());
        for (Tag tag : sessionViewModel.getRelatedTags()) {
            tagNames.add(tag.getName());
        }

        if(sessionViewModel.getRelatedPolls() == null)
            sessionViewModel.setRelatedPolls(buildPolls(tagNames, event));
        if (!sessionViewModel.getRelatedPolls().isEmpty()) {
            final SectionHeaderDataBinder headerDataBinder = new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_live_polls_title), R.id.sessionDetail_livePolls_title);
            dataBinders.add(headerDataBinder);
            // When polls exist but are not available yet, a caption goes under the header, with
            // separate wording for poll testers.
            if (!getDataModel().isPollAvailable()) {
                String customMessage = User.getInstance().isPollTester() ?
                        getString(R.string.session_detail_live_polls_tester_message) :
                        getString(R.string.session_detail_live_polls_not_available);
                dataBinders.add(new SimpleTextDataBinder(adapter, R.layout.session_detail_header_caption,
                        R.id.session_detail_header_caption, customMessage));
            }
            dataBinders.add(new SurveyPollDataBinder(adapter, sessionViewModel.getRelatedPolls(), getDataModel()));

            // An absent event gives an empty event oid for the banner.
            String pollBannerEventOid = event == null ? "" : event.getOid();
            // The poll banner is built with type 0 and both start and end times; the survey banner
            // below uses type 1 and only the end time.
            final AlertBannerActions pollBannerActions = new SurveyPollAlertBanner.Builder()
                    .eventOid(pollBannerEventOid)
                    .sessionOid(getDataModel().getOid())
                    .startDateTime(getDataModel().getStartDatetime())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(0)
                    .build();

            // The banner is added only when the builder's result reports it should display;
            // dismissing it calls dismiss on that same object.
            if (pollBannerActions.shouldDisplay()) {
                AlertBannerCallback pollBannerCallback = new AlertBannerCallback() {
                    @Override
                    public void onBannerClick() {
                        // The position is read from the adapter field when the banner is tapped,
                        // after it has been assigned, so it reflects the current layout.
                        final int position = SessionDetailFragment.this.adapter.getPosition(headerDataBinder, 0);
                        recyclerView.smoothScrollToPosition(position);
                        AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                            // The 250 ms delay gives the smooth scroll time to bring the header on
                            // screen; findViewHolderForAdapterPosition returns null while it is
                            // off screen, and then no focus event is sent.
                            ThreadUtil.runOnMainThreadDelayed(() -> {
                                if (recyclerView != null) {
                                    RecyclerView.ViewHolder actionTapHeader = recyclerView.findViewHolderForAdapterPosition(position);
                                    if (actionTapHeader != null) {
                                        actionTapHeader.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                    }
                                }
                            }, 250);
                        }
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_POLL,
                                TrackedParameterValue.ALERT_TAPPED_ACTION, getOid(), getTableName());
                    }

                    @Override
                    public void onDismiss() {
                        pollBannerActions.dismiss();
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_POLL,
                                TrackedParameterValue.ALERT_DISMISSED_ACTION, getOid(), getTableName());
                    }
                };
                // Inserted at index 1, right below the main section. Example: when both banners
                // show, the survey banner is inserted later at index 1, so the poll banner moves
                // to index 2.
                dataBinders.add(1, new AlertBannerDataBinder(adapter, getString(R.string.session_detail_live_polls_call_to_action), pollBannerCallback));
            }
        }

        // Surveys are matched using the same tag name set as polls.
        if(sessionViewModel.getRelatedSurveys() == null)
            sessionViewModel.setRelatedSurveys(buildSurveys(tagNames, event));
        if (!sessionViewModel.getRelatedSurveys().isEmpty()) {
            final SectionHeaderDataBinder headerDataBinder = new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_surveys_title), R.id.sessionDetail_surveys_title);
            dataBinders.add(headerDataBinder);
            dataBinders.add(new SurveyPollDataBinder(adapter, sessionViewModel.getRelatedSurveys(), getDataModel()));

            String surveyBannerEventOid = event != null ? event.getOid() : "";
            final AlertBannerActions surveyBannerActions = new SurveyPollAlertBanner.Builder()
                    .eventOid(surveyBannerEventOid)
                    .sessionOid(getDataModel().getOid())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(1)
                    .build();

            if (surveyBannerActions.shouldDisplay()) {
                AlertBannerCallback surveyBannerCallback = new AlertBannerCallback() {
                    @Override
                    public void onBannerClick() {
                        // Same scroll and accessibility-focus steps as the poll banner, but aimed
                        // at the surveys header.
                        final int position = SessionDetailFragment.this.adapter.getPosition(headerDataBinder, 0);
                        recyclerView.smoothScrollToPosition(position);
                        AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                            ThreadUtil.runOnMainThreadDelayed(() -> {
                                if (recyclerView != null) {
                                    RecyclerView.ViewHolder actionTapHeader = recyclerView.findViewHolderForAdapterPosition(position);
                                    if (actionTapHeader != null) {
                                        actionTapHeader.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                    }
                                }
                            }, 250);
                        }
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY,
                                TrackedParameterValue.ALERT_TAPPED_ACTION, getOid(), getTableName());
                    }

                    @Override
                    public void onDismiss() {
                        surveyBannerActions.dismiss();
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY,
                                TrackedParameterValue.ALERT_DISMISSED_ACTION, getOid(), getTableName());

                    }
                };
                // Inserted at index 1 as well, so the survey banner sits above the poll banner.
                dataBinders.add(1, new AlertBannerDataBinder(adapter, getString(R.string.session_detail_surveys_call_to_action), surveyBannerCallback));
            }
        }

        // Subsessions and related sessions below both use SessionRowDataBinder, each under its own
        // header.
        if(sessionViewModel.getRelatedSubsessions() == null)
            sessionViewModel.setRelatedSubsessions(buildSubsessions());
        if (!sessionViewModel.getRelatedSubsessions().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_subsessions_title), R.id.sessionDetail_subsessions_title));
            dataBinders.add(new SessionRowDataBinder(adapter, sessionViewModel.getRelatedSubsessions()));
        }

        // Planner photos are (re)built when there is no photo model or they are not marked loaded;
        // user-created photos are handled separately by fetchUserGeneratedPhotos.
        if(sessionViewModel.getRelatedPhotos() == null || !sessionViewModel.getRelatedPhotos().isPlannerPhotosLoaded()){

            if(sessionViewModel.getRelatedPhotos() == null)
                sessionViewModel.setRelatedPhotos(new DetailPhotosModel());

            sessionViewModel.getRelatedPhotos().setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }
        // Rebound on every build because the view model can outlive this fragment instance, and
        // the callback must point at the current one.
        sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);

        // The photos section appears when planner photos exist, or when social sharing and My
        // Stuff are both enabled so the user can add photos.
        if (sessionViewModel.getRelatedPhotos().plannerPhotosCount() > 0 ||
                (isSocialSharingEnabledForEvent() && (new OpenedEvent().isMyStuffEnabled()))) {
            dataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_photos_title), R.id.sessionDetail_photos_title));
            photoDataBinder = new SessionPhotoDataBinder(adapter, sessionViewModel.getRelatedPhotos(), "activities", getOid(), getActivity());
            dataBinders.add(photoDataBinder);
        }

        if(sessionViewModel.getRelatedSessions() == null)
            sessionViewModel.setRelatedSessions(buildRelatedActivities());
        if (!sessionViewModel.getRelatedSessions().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_related_sessions_title), R.id.sessionDetail_relatedSessions_title));
            dataBinders.add(new SessionRowDataBinder(adapter, sessionViewModel.getRelatedSessions()));
        }

        // Documents are not cached in the view model; they are rebuilt on every call.
        List<Asset> documentAssets = buildDocuments();
        if (!documentAssets.isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.session_detail_documents_title), R.id.sessionDetail_documents_title));
            dataBinders.add(new DocsDataBinder(adapter, documentAssets));
        }
        // Tags go last and have no section header.
        if ((sessionViewModel.getRelatedTags() != null) && !sessionViewModel.getRelatedTags().isEmpty()) {

            dataBinders.add(new TagDataBinder(adapter, sessionViewModel.getRelatedTags(), getSessionTagBaseUrl(), getTableName(), resourceHelper));
        }

        // The order of dataBinders, including the banners inserted at index 1, is the order of
        // sections on screen.
        adapter.addAllBinder(dataBinders);
        this.adapter = adapter;
    }

    /**
     * Handles the live Q&A broadcast; isAdded guards getString, and the IllegalStateException
     * catch covers the fragment detaching during the update.
     */
    private void updateLiveQAState(String liveQAStateJsonString) {
        try {
            if (isAdded()) {
                JSONObject liveQAStateJsonObject = new JSONObject(liveQAStateJsonString);
                SessionLiveQAState liveQaState = new SessionLiveQAState(liveQAStateJsonObject);
                // Also ignores states whose live Q&A is disabled, so the header stays empty and no
                // Q&A rows are changed.
                if (liveQaDataBinder == null || !liveQaState.isEnabled()) {
                    // If the live QA data binder has not been initialized or the feature is disabled
                    // for the event, then we don't need to proceed.
                    return;
                }

                liveQaDataBinder.updateLiveQaState(liveQaState);
                liveQASectionHeaderBinder.setText(getString(R.string.session_detail_live_q_a_title));
                // A full refresh is used because both the header text and the Q&A rows change at
                // once.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            CCLogger.error(TAG,"loadLiveQaState", "Unable to get json", e);
        } catch (IllegalStateException e) {
            CCLogger.warn(TAG, "loadLiveQaState", "Activity might be destroyed - " + e.getMessage());
        }
    }

    private void loadLiveQaState() {
        CompassHttpClient compassHttpClient = CompassHttpClient.getInstance();
        // Dispatched with a static callback class; the result comes back through the
        // LIVE_QA_BROADCAST_ACTION broadcast, so it is handled only while the receiver is
        // registered.
        compassHttpClient.get(getLiveQaStateUrl(), null, null).dispatch(LiveQAStateCallback.class);
    }

    private String getLiveQaStateUrl() {
        // Builds the live Q&A state URL by appending the session oid as a path segment.
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE).appendPath(getOid()).toString();
    }

    @Override
    protected String getDetailContentTitle() {
        // Returns null when there is no data model.
        if (getDataModel() != null) {
            return getDataModel().getName();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        switch (requestCode) {
            // 9001 is the request code given to the reminder dialog in bottomButtonClicked; a
            // missing CREATED_OR_UPDATED extra counts as no reminder.
            case 9001:
                if (getView() != null) {
                    boolean reminderSetSuccessful = data.getBooleanExtra("CREATED_OR_UPDATED", false);
                    if (sessionViewModel.getRelatedMainData() != null) {
                        sessionViewModel.getRelatedMainData().setHasReminder(reminderSetSuccessful);
                        if (adapter != null) {
                            // Only the main row shows the reminder state, so only position 0 is
                            // refreshed.
                            adapter.notifyItemChanged(0);
                        }
                    }
                }
                break;
            // 100 is the camera request code from bottomButtonClicked; the share dialog is opened
            // later in onResume.
            case 100:
                if (getActivity() != null) {
                    launchPhotoSharingDialog = true;
                    imagePath = CameraHandler.getImage(getActivity(), resultCode,data);
                }
                break;
            case 555:
                // 555 only shows a short confirmation that the live Q&A question was submitted.
                if (getView() != null) {
                    Snackbar.make(getView(), R.string.live_q_a_question_submitted, Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts sent while the fragment is
        // stopped are not received.
        registerBroadcastReceiverAndContentObserver();

        // False after restoration from saved state, so a rotation does not report another view.
        if (gameState.shouldRegisterPlayerAction()) {
            if (getActivity() instanceof GuideActivity) {
                ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SESSION_DETAIL);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launchPhotoSharingDialog) {
            // Cleared before showing, so a later resume does not open the dialog again.
            launchPhotoSharingDialog = false;
            showPhotoShareDialog(imagePath);
        }
    }

    private void showPhotoShareDialog(Uri imagePathUri) {
        // The shared photo is attached to this session by table name and oid.
        SharedItem sharedItem = new SharedItem();
        sharedItem.setEntityTableName(getTableName());
        sharedItem.setEntityOid(getOid());
        sharedItem.setShareType(CompassItem.ShareType.PHOTO);
        sharedItem.setImagePath(imagePathUri);
        showShareDialog(sharedItem);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        unregisterBroadcastReceiverAndContentObserver();
    }

    @SuppressWarnings("ConstantConditions")
    private SessionDetailMainSection buildMainSection(){

        Asset asset = getDataModel().imageMainAsset();
        Track track = Track.findFirstByOid(Track.class, getDataModel().getTrackOid());
        Session parentSession = SyncObject.findFirstByOid(Session.class, getDataModel().getParentSessionOid());
        // The virtual room is found by this session's table name and record oid and provides the
        // webcast URL, access code and title.
        VirtualRoom vr = VirtualRoom.findFirstByCriteria(VirtualRoom.class, "entity_table_name = ? and entity_record_oid = ?", "activities", getDataModel().getOid());

        return new SessionDetailMainSection.Builder()
                .oid(getDataModel().getOid())
                .tableName("activities")
                .sessionName(getDataModel().getName())
                .time(DateUtility.formatDisplayableStartAndEndDate(getDataModel().getStartDatetime(), getDataModel().getEndDatetime(), Event.getSelectedEventTimeZone(), true))
                .imageUrl(asset != null ? asset.getAssetUrl() : null)
                .locationName(getDataModel().getLocationName())
                .locationOid(getDataModel().getLocationOid())
                .webcastUrl(vr != null ? vr.getWebcastUrl() : null)
                .webcastCode(vr != null ? vr.getAccessCode() : null)
                .webcastTitle(vr != null ? vr.getLiveUrlTitle() : null)
                .parentName(parentSession != null ? parentSession.getName() : null)
                .parentOid(getDataModel().getParentSessionOid())
                .trackName(track != null ? track.getName() : null)
                .trackColor(track != null ? track.getColor() : null)
                .codeName(getDataModel().getSessionCode())
                .iconName(getDataModel().getIconName())
                .isSubsession(Session.isSubsession(getDataModel()))
                .hasSubsessions(Session.hasSubsessions(getDataModel()))
                .hasReminder(Reminder.reminderExistsFor(getDataModel()))
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .build();
    }


    @SuppressWarnings("ConstantConditions")
    private List<Presenter> buildPresenters() {
        // Loads the session's presenters together with their related items.
        return Presenter.getPresentersForActivityWithRelatedItems(getDataModel().getOid());
    }

    @SuppressWarnings("ConstantConditions")
    private List<Survey> buildPolls(Set<String> tagNames, Event event) {
        // Returns an immutable empty list when the event's POLL feature is off, so the polls
        // section is skipped.
        if (!event.featureEnabled(Event.Feature.POLL)) {
            return Collections.emptyList();
        }
        return Survey.getRelatedSurveys(getDataModel(), tagNames, Survey.SurveyType.POLLING);
    }

    @SuppressWarnings("ConstantConditions")
    private List<Survey> buildSurveys(Set<String> tagNames, Event event) {
        // Same as buildPolls but checks the SURVEY feature and requests STANDARD surveys.
        if (!event.featureEnabled(Event.Feature.SURVEY)) {
            return Collections.emptyList();
        }
        return Survey.getRelatedSurveys(getDataModel(), tagNames, Survey.SurveyType.STANDARD);
    }

    @SuppressWarnings("ConstantConditions")
    private List<SessionRow> buildSubsessions() {
        // Uses the same SessionRow query as buildRelatedActivities with the SUBSESSION type.
        return SessionRow.getSessions(SessionRow.SessionType.SUBSESSION, getDataModel().getOid());
    }


    @SuppressWarnings("ConstantConditions")
    private List<SessionRow> buildRelatedActivities(){
        return SessionRow.getSessions(SessionRow.SessionType.RELATED, getDataModel().getOid());
    }

    private List<Asset> buildPlannerCreatedPhotos(){
        // Planner-created images of the session are used as the photo section's fixed photos.
        return ((Session)getDataModel()).imageDetailAssets();
    }

    @SuppressWarnings("ConstantConditions")
    private List<Asset> buildDocuments() {
        List<Asset> assets = new ArrayList<>();
        // Keeps only assets whose type is exactly DOCUMENT, in their original order.
        for (Asset documentAsset : ((Session) getDataModel()).documentAssets()) {
            if ("DOCUMENT".equals(documentAsset.getAssetType())) {
                assets.add(documentAsset);
            }
        }
        return assets;
    }

    @SuppressWarnings("ConstantConditions")
    private List<Tag> buildTags(){
        // Tags are ordered by name, case-insensitively, through the SQL ORDER BY clause.
        return Tag.getRelatedTagsForEntity("activities", getDataModel().getOid(), "name COLLATE NOCASE ASC");
    }

    /**
     * A new receiver and a new observer are created on every onStart.
     */
    private void registerBroadcastReceiverAndContentObserver() {
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.pelnenix.userAddedToAttendeeList");
        broadcastFilter.addAction("com.pelnenix.messagingChange");
        broadcastFilter.addAction("com.pelnenix.userUpdated");
        broadcastFilter.addAction("com.pelnenix.userChanged");
        broadcastFilter.addAction("com.pelnenix.photo.shareFinished");
        broadcastFilter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        broadcastFilter.addAction(LIVE_QA_BROADCAST_ACTION);
        broadcastFilter.addAction("com.pelnenix.fetchPhotosFailed");
        broadcastFilter.addAction("com.pelnenix.fetchPhotosFinished");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final Event event = Event.getSelectedEvent();
                switch (intent.getAction()) {
                    // A user change resets the one-time offline photo warning for the selected
                    // event so it can appear for the new user.
                    case "com.pelnenix.userChanged":
                        final Event eventOpen = Event.getSelectedEvent();
                        if(eventOpen != null){
                            PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(eventOpen.getOid(), "photosDialog", false);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "com.pelnenix.userAddedToAttendeeList":
                    case "com.pelnenix.messagingChange":
                    case "com.pelnenix.userUpdated":
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "com.pelnenix.photo.shareFinished":
                        // After a share finishes, photos are fetched even if already loaded, so
                        // the new photo shows up.
                        fetchUserGeneratedPhotos(true);
                        break;
                    case "com.pelnenix.schedule.scheduleItemsChanged":
                        String changeType = intent.getStringExtra("changeType");
                        final String changedOid = intent.getStringExtra("changedOid");
                        String viewingOid = getDataModel() != null ? getDataModel().getOid() : null;
                        // Schedule broadcasts for other sessions are ignored.
                        if (!changedOid.equals(viewingOid)) {
                            // This broadcast is not for the current session
                            break;
                        }

                        final boolean disableScheduleButton;
                        // Example: sessionsAdded on a session that is not full offers REMOVE; on a
                        // full session the action is left unchanged; sessionsPending only disables
                        // the button.
                        switch (changeType) {
                            case "sessionsAdded":
                                if (!"full".equals(getDataModel().getSessionState())) {
                                    sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.REMOVE_FROM_SCHEDULE);
                                }
                                disableScheduleButton = false;
                                break;
                            case "sessionsRemoved":
                                if (!"full".equals(getDataModel().getSessionState())) {
                                    sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.ADD_TO_SCHEDULE);
                                }
                                disableScheduleButton = false;
                                break;
                            case "sessionsFull":
                                sessionViewModel.getRelatedMainData().setAvailableScheduleAction(AvailableAction.NO_AVAILABLE_ACTION);
                                // Marks the model full so that later added or removed events keep
                                // NO_AVAILABLE_ACTION.
                                getDataModel().setSessionState("full");
                                disableScheduleButton = false;
                                break;
                            case "sessionsPending":
                                disableScheduleButton = true;
                                break;
                            default:
                                disableScheduleButton = false;
                                break;
                        }

                        // Read before the status is recomputed; the values 4 and 7 decide whether
                        // the redraw below is delayed.
                        boolean sessionScheduledBeforeCapacityLimit = sessionViewModel.getRelatedMainData().getCapacityStatus() == 4
                                || sessionViewModel.getRelatedMainData().getCapacityStatus() == 7;
                        // The delay applies only when the button is being re-enabled and the
                        // previous status was 4 or 7.
                        boolean delayRefresh = !disableScheduleButton && sessionScheduledBeforeCapacityLimit;
                        sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(!disableScheduleButton);
                        // Recomputed with the updated action; an absent event counts as capacity
                        // integration off.
                        int capacityStatus = getDataModel().getCapacityStatus(
                                sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.REMOVE_FROM_SCHEDULE,
                                disableScheduleButton,
                                event != null && event.getSessionCapacityIntegrationEnabled(),
                                User.getInstance());
                        sessionViewModel.getRelatedMainData().setCapacityStatus(capacityStatus);
                        if (delayRefresh) {
                            // Small delay invalidates data more smoothly when the button label
                            // needs to change to reflect a full session state.
                            ThreadUtil.runOnMainThreadDelayed(() -> adapter.notifyItemChanged(0), 700);
                        } else {
                            adapter.notifyItemChanged(0);
                        }
                        break;
                    case LIVE_QA_BROADCAST_ACTION:
                        // Forwards the JSON string sent by LiveQAStateCallback.
                        updateLiveQAState(intent.getStringExtra(LIVE_QA_DATA));
                        break;
                    case "com.pelnenix.fetchPhotosFailed":
                        final String message = intent.getStringExtra("com.pelnenix.fetchPhotosError");
                        // The error message from the extra is only logged; the section then shows
                        // whatever photos remain.
                        photosFinishedDownloadingWithError(message);
                        break;
                    case "com.pelnenix.fetchPhotosFinished":
                        List<Asset> userGeneratedPhotos = intent.getParcelableArrayListExtra("com.pelnenix.fetchPhotosAssets");
                        // A missing extra is treated as no user photos rather than skipping the
                        // update.
                        if (userGeneratedPhotos == null) {
                            userGeneratedPhotos = Collections.emptyList();
                        }
                        photosFinishedDownloading(userGeneratedPhotos);
                        break;
                }
            }
        };

        // Registered on the application context's LocalBroadcastManager; onStop unregisters it
        // from the same instance.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, broadcastFilter);

        // The main-looper Handler makes onChange run on the main thread, where notifying the
        // adapter is allowed; the one-argument overload forwards to the two-argument one.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        final Event event = Event.getSelectedEvent();
        if(event != null && contentObserver != null){
            // Refresh the list whenever the selected event's data changes
            final Uri eventUri = AppContentProvider.getEventUri(event);
            // Registered only for a non-empty URI; passing false for notifyForDescendants limits
            // callbacks to changes on exactly that URI.
            if(eventUri != null && !TextUtils.isEmpty(eventUri.toString()))
                getActivity().getContentResolver().registerContentObserver(eventUri, false, contentObserver);
        }
    }

    private void unregisterBroadcastReceiverAndContentObserver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            // Nulling the field keeps a repeated call from unregistering the same receiver twice.
            broadcastReceiver = null;
        }
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    private void fetchUserGeneratedPhotos(final boolean forceFetch) {
        // Example: online, signed in and sharing on clears user photos and starts a fetch whose
        // result arrives as a fetchPhotosFinished or fetchPhotosFailed broadcast; online otherwise
        // just repopulates; offline with planner photos warns once per event.
        if (forceFetch || !sessionViewModel.getRelatedPhotos().isUserPhotosLoaded()) {
            if (NetworkAvailabilityCheck.isNetworkAvailable()) {
                if (photoDataBinder != null) {
                    // Turns on the spinner; populatePhotos turns it off again.
                    photoDataBinder.setLoading(true);
                }
                if (AuthenticationHelper.isAuthenticated() && isSocialSharingEnabledForEvent()) {
                    sessionViewModel.getRelatedPhotos().clearUserCreatedPhotos();
                    photosFetcher = new SessionUserPhotosFetcher();
                    photosFetcher.fetchPhotosFor(getOid());
                } else {
                    populatePhotos();
                }
            } else {
                final Event event = Event.getSelectedEvent();
                if (sessionViewModel.getRelatedPhotos().plannerPhotosCount() > 0) {
                    // The preference keeps this dialog to one showing per event until a successful
                    // download or a user change resets it.
                    if ((getActivity() != null) && (event != null) && !PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog")) {
                        SimpleAlertDialogBuilder.showSingleButtonDialog(getActivity(), R.string.universal_connection_failure, R.string.detail_user_photo_fetching_error_message, R.string.universal_ok);
                        PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog", true);
                    }
                }
            }
        } else {
            populatePhotos();
        }
    }

    @Override
    Class getDataModelClass() {
        // Tells the base class which model type to load for this detail screen.
        return Session.class;
    }

    @Override
    protected String setupTitleBarText() {
        if (getActivity() != null) {
            // Without a data model the title is set to an empty string.
            String currentTitle = "";
            if (getDataModel() != null) {
                currentTitle = getDataModel().getName();
            }
            getActivity().setTitle(currentTitle);
            return currentTitle;
        }
        return null;
    }

    @Override
    public void bottomButtonClicked(int tappedIndex) {
        // Index mapping: 0 notes, 1 reminder, 2 schedule, 3 bookmark, 4 photo, 5 rating.
        switch(tappedIndex) {
            case 0:
                if (!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            case 1:
                SessionDetailReminderDialogFrag reminderDialog = new SessionDetailReminderDialogFrag();
                // The target request code 9001 is the one handled in onActivityResult.
                reminderDialog.setTargetFragment(this, 9001);
                reminderDialog.setRemindable(getDataModel());
                reminderDialog.show(getFragmentManager(), "SESSION_DETAIL_REMINDER_DIALOG_TAG");
                break;
            case 2:
                if (getDataModel() == null) {
                    return;
                }
                // The button is disabled right away; the receiver's scheduleItemsChanged branch is
                // what enables it again.
                sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(false);
                if (sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.ADD_TO_SCHEDULE) {
                    if (getActivity() instanceof GuideActivity) {
                        ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
                    }
                }

                // Taken from the action offered before the tap; adding versus removing decides
                // what the scheduling request does.
                boolean actionIsAdding = sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.ADD_TO_SCHEDULE;
                Event event = Event.getSelectedEvent();
                if (event != null) {
                    // The session_capacity feature flag selects the current scheduling handler
                    // over the legacy one.
                    if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
                        SessionRequirements.handleSessionSchedulingRequest(event.getOid(), getDataModel(), actionIsAdding,
                                TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    } else {
                        SessionRequirements.handleSessionSchedulingRequestLegacy(event.getOid(), getDataModel(), actionIsAdding,
                                TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    }
                }
                break;
            case 3:
                // The login offer appears only when the user is signed out and the setting is off;
                // the dialog type 0 leads back to handleToggleBookmark in onOptionalLoginIgnored.
                if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey("loginToSyncBookmarks")){
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                } else {
                    handleToggleBookmark();
                }
                break;
            case 4:
                AnalyticsEngine.logDetailPageMetrics(TrackedActionType.EVENT_PHOTO_TAKEN, getTableName(), getOid());
                if (!actionRedirected(SyncableAction.PHOTO)) {
                    // A null intent from the camera handler starts nothing; otherwise request code
                    // 100 routes the photo to onActivityResult.
                    CameraHandler.openCamera(getActivity(), new CameraHandler.CameraIntentListener() {
                        @Override
                        public void onIntentResolved(Intent intent) {
                            if (intent != null) {
                                startActivityForResult(intent, 100);
                            }
                        }
                    });
                }
                break;
            case 5:
                // Same optional-login gate as bookmarks, with dialog type 1 leading to
                // showRatingDialog.
                if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey("loginToSyncRatings")) {
                    showLoginOptionDialog("loginToSyncRatings", 1);
                } else {
                    showRatingDialog();
                }
                break;
        }
    }

    private void showRatingDialog() {
        AnalyticsEngine.logDetailPageMetrics(TrackedActionType.EVENT_RATING_TAPPED, getTableName(), getOid());
        // The dialog opens with the current rating; on OK the bar's float value is truncated to an
        // int and passed to rate.
        RatingBarAlertDialogFragment dialog = new RatingBarAlertDialogFragment();
        dialog.setArguments(R.string.session_detail_rating_dialog_text, -1, R.string.universal_ok, R.string.universal_cancel);
        dialog.getArguments().putInt("layoutResId", R.layout.view_session_detail_rating_dialog);
        dialog.getArguments().putInt("rating", sessionViewModel.getRelatedMainData().getRating());
        dialog.setDelegate(new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment ratingDialog) {
                RatingBar ratingBar = ratingDialog.getDialog().findViewById(R.id.view_session_detail_main_ratingbar_dialog);
                rate((int) ratingBar.getRating());
            }
        });
        dialog.show(getParentFragmentManager());
    }

    private void rate(final int value) {
        // The UI is updated first; the database write and the post to the hub run on AsyncTask's
        // thread pool.
        sessionViewModel.getRelatedMainData().setRating(value);
        adapter.notifyItemChanged(0);
        final String tableName = getTableName();
        final String oid = getOid();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Rating rating = Rating.findRatingWithTableNameAndEntityOid(tableName, oid);
            // The first rating for this entity creates its row.
            if (rating == null) {
                rating = Rating.createRatingWithTableNameAndEntityOid(tableName, oid);
            }
            rating.setRating(value);
            rating.save();
            rating.postToHub(null);
        });
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment dialogFrag) {
        Bundle args = dialogFrag.getArguments();
        if (args == null) {
            return;
        }
        // The types match the second argument given to showLoginOptionDialog: 0 bookmark, 1
        // rating.
        switch (args.getInt("optionalLoginDialogType")) {
            case 0:
                handleToggleBookmark();
                break;
            case 1:
                showRatingDialog();
                break;
        }
    }

    private void handleToggleBookmark() {
        if (null == sessionViewModel.getRelatedMainData()) {
            return;
        }
        // The on-screen state flips right away while BookmarkHelper stores the new value
        // asynchronously.
        boolean newBookmarkStatus = !sessionViewModel.getRelatedMainData().isBookmarked();
        bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), newBookmarkStatus);
        sessionViewModel.getRelatedMainData().setIsBookmarked(newBookmarkStatus);
        adapter.notifyItemChanged(0);
    }

    /**
     * On a successful download the one-time offline warning is reset, so the next offline fetch
     * warns again.
     */
    public void photosFinishedDownloading(List<Asset> userCreatedPhotos){
        final Event event = Event.getSelectedEvent();
        if(event != null) {
            PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog", false);
        }
        if(sessionViewModel.getRelatedPhotos() == null) {
            sessionViewModel.setRelatedPhotos(new DetailPhotosModel());
            sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);
        }
        sessionViewModel.getRelatedPhotos().setUserCreatedPhotos(userCreatedPhotos);
        populatePhotos();
    }

    public void photosFinishedDownloadingWithError(String errorMessage){
        CCLogger.error(TAG, "photosFinishedDownloadingWithError",  errorMessage);
        // A new photo model starts empty; an existing one has its user photos cleared, so a
        // failure never leaves stale user photos on screen.
        if(sessionViewModel.getRelatedPhotos() == null) {
            sessionViewModel.setRelatedPhotos(new DetailPhotosModel());
            sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);
        } else {
            sessionViewModel.getRelatedPhotos().setUserCreatedPhotos(Collections.<Asset>emptyList());
        }
        populatePhotos();
    }

    private void populatePhotos(){
        // Does nothing when the photos section was not added.
        if (photoDataBinder != null) {
            photoDataBinder.setLoading(false);
            photoDataBinder.setPhotos(sessionViewModel.getRelatedPhotos());
        }
    }

    @Override
    protected void logPageViewedMetric() {
        super.logPageViewedMetric();

        // Additional metrics to record
        String partnerSessionId = null;
        String partnerPlatformId = null;

        // Partner ids come from the model's external ref and source, and stay null when there is
        // no model.
        SyncObject dataModel = getDataModel();
        if (dataModel != null) {
            partnerSessionId = getDataModel().getExternalRef();
            partnerPlatformId = getDataModel().getExternalSource();
        }

        CCPageViewFact.track("activity", getOid(), partnerSessionId, partnerPlatformId);
    }

    private String getSessionTagBaseUrl() {
        // Format string whose %s takes a tag oid; TagDataBinder receives it for each tag.
        return "nx://activities/?tag_oid=%s&queryPageSize=20";
    }

    @Override
    protected String getTableName() {
        // Used as the entity table name for bookmarks, ratings, sharing and analytics on this
        // screen.
        return "activities";
    }

    /**
     * Static so it can be dispatched by class without holding the fragment; it only turns the
     * response into a local broadcast.
     */
    public static class LiveQAStateCallback extends HttpDispatch.Callback {

        @Override
        public void onComplete(HttpRequestDetails request, JsonHttpResult result, boolean freshData) {
            // A response without JSON sends no broadcast, so the live Q&A section keeps its
            // previous state.
            if (result.json != null) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(LIVE_QA_BROADCAST_ACTION);
                // JSONObject responses are stringified through the instrumentation helper; any
                // other JSON value uses toString.
                resultIntent.putExtra(LIVE_QA_DATA, result.json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) result.json) : result.json.toString());

                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(resultIntent);
            }
        }
    }

    /**
     * Offers to check in to the session while the event takes check-ins, or shows that the user has
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // CHECKIN gives an enabled check-in item; any other action except none gives a disabled
        // checked-in item; no action adds no item.
        AvailableAction checkin = new MyScheduleHandler().getNextAvailableCheckinUserAction(getTableName(), getOid());
        if (checkin != AvailableAction.NO_AVAILABLE_ACTION) {
            menu.add(Menu.NONE, R.id.action_checkin, Menu.NONE, checkin == AvailableAction.CHECKIN
                    ? R.string.session_detail_check_in : R.string.session_detail_checked_in).setEnabled(checkin == AvailableAction.CHECKIN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, or a tap before the model is loaded, go to the base class.
        if (item.getItemId() != R.id.action_checkin || getDataModel() == null) {
            return super.onOptionsItemSelected(item);
        }
        // kept on the device (the user is checked in) and sent to the server
        CompassItem checkin = new CompassItem();
        checkin.setShareType(CompassItem.ShareType.CHECKIN);
        checkin.setEntityTableName("activities");
        checkin.setEntityRecordOid(getDataModel().getOid());
        checkin.save();
        new CheckinHubHandler().add(checkin, null);
        // Rebuilding the menu runs onCreateOptionsMenu again, which looks up the check-in action
        // after the save.
        getActivity().invalidateOptionsMenu();
        return true;
    }
}
