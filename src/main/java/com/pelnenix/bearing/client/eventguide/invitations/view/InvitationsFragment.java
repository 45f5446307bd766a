package com.pelnenix.bearing.client.eventguide.invitations.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentRequirements;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.eventguide.invitations.model.Invitation;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

public class InvitationsFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = InvitationsFragment.class.getSimpleName();

    InvitationsAdapter adapter;
    private EmptyListViewHolder emptyListViewHolder;
    private BroadcastReceiver receiver;
    private ContentObserver contentObserver;

    protected boolean isPageEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "invitations").build();
    }

    public void logPageViewedMetrics() {
        TrackedParameterMap paramMap = getMetricsStringValues();
        if (getActivity() != null && getActivity().getTitle() != null) {
            paramMap.put(TrackedParameterType.VIEW_TITLE, "Invitations");
        }

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_LIST,
                null, this.getArguments(), paramMap);
    }

    /***
     * Subclasses should override this method to add metric attributes to logPageViewedMetrics
     *
     * @return a TrackedParameterMap containing String values to be tracked
     */
    protected TrackedParameterMap getMetricsStringValues() {
        return new TrackedParameterMap();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(dividerDecoration);

        emptyListViewHolder = new EmptyListViewHolder(view);

        adapter = new InvitationsAdapter();
        getRecyclerView().setAdapter(adapter);

        return view;
    }

    @Override
    protected int getContentId() {
        return R.layout.base_recyclerview_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(R.id.cc_invitations_list_loader, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            AppointmentRequirements.handleActivityResultToast(this.getContext(), R.string.appointments_appointment_invitation_sent_toast);
        }
        else if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            AppointmentRequirements.handleActivityResultToast(getContext(), R.string.appointment_create_pending);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            logPageViewedMetrics();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (getUserVisibleHint()) {
            logPageViewedMetrics();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        unregisterBroadcastReceiver();
        super.onStop();
    }

    private void registerBroadcastReceiver() {

        if(getActivity() == null) {
            return;
        }

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    switch (intent.getAction()) {
                        case "com.pelnenix.userUpdated":
                            reloadList();
                            break;
                        case "com.pelnenix.appointment.create":
                            String source = intent.getStringExtra("source");
                            if("nx://invitations".equalsIgnoreCase(source)) {
                                AppointmentRequirements.handleOpenCreateAppointment(InvitationsFragment.this);
                            }
                            break;
                        case "com.pelnenix.appointment.edit":
                            Appointment appointment = intent.getParcelableExtra("com.pelnenix.notifications.data.appointment");
                            Event selectedEvent = Event.getSelectedEvent();
                            if (selectedEvent != null) {
                                Intent editIntent = EditScheduleItemIntentBuilder.newInstance(selectedEvent, appointment.getAppointmentType())
                                        .scheduleItem(appointment.getOid())
                                        .title(appointment.getName())
                                        .build(getContext());
                                if(editIntent != null) {
                                    startActivityForResult(editIntent, 121);
                                }
                            }
                            break;
                        case "com.pelnenix.nofitication.appointment.declined":
                            appointment = intent.getParcelableExtra("com.pelnenix.notifications.data.appointment");
                            if ("external".equalsIgnoreCase(appointment.getAppointmentType())) {
                                adapter.removeInvitation(appointment);
                            }
                            break;

                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.appointment.create");
        filter.addAction("com.pelnenix.nofitication.appointment.declined");
        filter.addAction("com.pelnenix.appointment.edit");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        if (contentObserver == null) {
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    reloadList();
                }
            };
        }
        Uri profileUri = EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build();
        getActivity().getContentResolver().registerContentObserver(profileUri, false, contentObserver);
    }

    private void unregisterBroadcastReceiver() {
        BroadcastReceiver localReceiver = receiver;
        receiver = null;

        ContentObserver localContentObserver = contentObserver;
        contentObserver = null;

        if(getActivity() == null) {
            return;
        }

        if(localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }

        if(localContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(localContentObserver);
        }
    }

    private void reloadList() {
        if (isAdded()) {
            getLoaderManager().restartLoader(R.id.cc_invitations_list_loader, null, this);
        }
    }

    public void updateEmptyView() {
        if (AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        }
        else {
            setupNotAuthenticatedEmptyList();
        }
    }

    private void setupAuthenticatedEmptyList() {
        View rootView = getView();
        if (rootView != null) {
            emptyListViewHolder = new EmptyListViewHolder(rootView);
            emptyListViewHolder.setIconDrawableRes(R.drawable.ic_invitations_empty);
            emptyListViewHolder.setTitleText(getResources().getString(R.string.schedule_invitations_empty_header));

            if (AppointmentRequirements.isAppointmentCreationAllowed(Event.getSelectedEvent())) {
                emptyListViewHolder.setDescriptionText(getResources().getString(R.string.schedule_invitations_empty_add_body));
                emptyListViewHolder.setActionButtonText(getResources().getString(R.string.schedule_my_schedule_add_schedule_item));
                emptyListViewHolder.setActionButtonOnClickListener(view -> {
                    AppointmentRequirements.handleAppointmentCreationRequest("nx://invitations");
                });
            }
            else {
                emptyListViewHolder.setDescriptionText(getResources().getString(R.string.schedule_invitations_empty_set));
                emptyListViewHolder.actionButton.setVisibility(View.GONE);
            }
        }
    }

    private void setupNotAuthenticatedEmptyList() {
        View rootView = getView();
        if (rootView != null) {
            emptyListViewHolder = new EmptyListViewHolder(rootView);
            emptyListViewHolder.setIconDrawableRes(R.drawable.ic_invitations_empty);
            emptyListViewHolder.setDescriptionText(getResources().getString(R.string.schedule_invitations_log_in_prompt));
            emptyListViewHolder.setActionButtonText(getResources().getString(R.string.universal_login_action));
            emptyListViewHolder.setActionButtonOnClickListener(view -> {
                logIn();
            });
        }
    }

    private void logIn() {
        try {
            AuthenticationHelper.redirectActivityToLoginPage(getContext(), null);
        } catch (Exception e){
            CCLogger.error(TAG, "login", "Exception occurred while logging in", e);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String selection = String.format("(%1$s LIKE '%%accept%%' OR %1$s LIKE '%%decline%%' OR %1$s LIKE '%%edit%%') AND (",
                "available_actions")
                + "invitee_ident = ?1 OR requester_ident = ?1)";

        String[] selectionArgs = new String[] { User.getInstance().getIdent() };

        if (!ApplicationSettings.isFeatureEnabled("appt_integ_accept_decline")) {
            selection += "AND appointment_type = ?2 ";
            selectionArgs = new String[] { selectionArgs[0], "native" };
        }
        else {
            selection += "AND appointment_type IS NOT NULL ";
        }

        String sortOrder = "invitation_created_at DESC, "
                + "COALESCE(last_name,'') COLLATE NOCASE ASC, COALESCE(first_name,'') COLLATE NOCASE ASC, COALESCE(suffix,'') COLLATE NOCASE ASC"
                .replace("first_name", "requester_first_name")
                .replace("last_name", "requester_last_name")
                .replace("suffix", "requester_suffix");

        return new CursorLoader(getContext(), getListUri(), null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        updateEmptyView();

        if(adapter != null) {
            adapter.setInvitations(Invitation.appointmentsFromCursor(data));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if(adapter != null) {
            adapter.setInvitations(null);
        }
    }
}
