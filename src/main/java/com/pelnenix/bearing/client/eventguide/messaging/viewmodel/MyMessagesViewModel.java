/*
 * Drives the inbox screen of the messaging feature, sitting between a list fragment, a bound
 * MessagingService and a data model that backs the recycler adapter. onAttach must run first,
 * because it creates the service connection that setupPubnub, onDetach and openSendMessageFragment
 * all use. setupPubnub clears the model and asks the connection to start, register on every
 * channel and fetch each channel's last history. InboxListener receives those histories and keeps
 * only inbox ones, and addHistory merges them into the model on the main thread. Loading stops
 * once one history per channel has been handled, or at once on failure, and the empty view is
 * refreshed.
 */
package com.pelnenix.bearing.client.eventguide.messaging.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendees.VisibilityRequirements;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MyMessagesDataModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessagesViewModel {
    private static final String TAG = MyMessagesViewModel.class.getSimpleName();
    private EmptyListViewHolder emptyListViewHolder;
    private MessagingServiceConnection conn;
    /**
     * Maps each history's channel name to its MessagingChannel and is emptied on every clearModel.
     */
    private Map<String, MessagingChannel> channels = new HashMap();
    private InboxListener inboxListener;
    /**
     * The adapter is built with this view model and is never replaced, so isPageEmpty's null check
     * only matters before field initialisation finishes.
     */
    MyMessagesRecyclerAdapter adapter= new MyMessagesRecyclerAdapter(this);
    /**
     * Counts histories handled since the last clearModel, and is compared against the channel
     * total that each history carries.
     */
    int retrievedCount;
    final MyMessagesDataModel model = new MyMessagesDataModel();
    private SendMessageAction sendMessage;
    MyMessagesRecyclerFragment.IMyMessagesCallback myMessagesCallback;

    /**
     * The adapter gets the model's inbox items only here; later changes to the model reach the
     * list only through notifyDataSetChanged.
     */
    public MyMessagesViewModel(MyMessagesRecyclerFragment.IMyMessagesCallback onFragmentInteraction) {
        this.myMessagesCallback = onFragmentInteraction;
        adapter.swapData(model.getInboxItems());
    }

    public MyMessagesRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Creates the connection and the send action, so it has to run before any method that touches
     * conn or sendMessage. A failed bind is only logged, which leaves conn unconnected, so
     * setupPubnub's work waits in setDoAfterConnect.
     */
    public void onAttach(Context context) {
        conn = new MessagingServiceConnection();
        sendMessage = new SendMessageAction();

        boolean bound = context.bindService(new Intent(context, MessagingService.class), conn, Context.BIND_AUTO_CREATE);
        if (!bound) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
        }
    }

    /**
     * Unregisters from all channels before unbinding, so the service no longer holds this client
     * once the connection is released, and then cancels any send still in progress.
     */
    public void onDetach(FragmentActivity activity) {
        conn.unregisterClientAllChannels();
        activity.unbindService(conn);
        sendMessage.cancel();
    }

    public EmptyListViewHolder getEmptyListViewHolder() {
        return emptyListViewHolder;
    }

    public void setEmptyListViewHolder(View emptyListView) {
        this.emptyListViewHolder = new EmptyListViewHolder(emptyListView);
    }

    /**
     * True when the adapter has no rows, for example straight after clearModel.
     */
    public boolean isPageEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * Does nothing when no event is selected. A user blocked from that event gets an
     * access-revoked dialog, shown only while the fragment still has an activity. Anyone else goes
     * on to the attendee visibility check for composing a message.
     */
    public void onAddReceivers() {
        String mEventId = Event.getSelectedEventOid();

        if (!TextUtils.isEmpty(mEventId)) {
            User currentUser = User.getInstance();

            if (currentUser.isBlockedFromEvent(mEventId)) {
                AccessDialogBuilder.Simple dialogBuilder = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS);
                DialogFragment dialog = dialogBuilder.build();
                if (dialog != null && myMessagesCallback.getActivity() != null) {
                    dialog.show(myMessagesCallback.getActivity().getSupportFragmentManager(), "alertDialog");
                }

            } else {
                VisibilityRequirements.handleCheckAttendeeVisibility(mEventId, "com.pelnenix.visibilityComposeMessage", null);
            }
        }
    }

    /**
     * Assumes setEmptyListViewHolder has already been called, since the holder is used without a
     * null check.
     */
    public void updateEmptyView() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_messages);

        if (AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        } else {
            setupNotAuthenticatedEmptyList();
        }
    }

    /**
     * With group chat enabled, the empty list offers a button that runs the same path as
     * onAddReceivers; otherwise the button is hidden and a different body text is shown.
     */
    private void setupAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();

        emptyListViewHolder.setTitleText(context.getResources().getString(R.string.my_messages_empty_set_title));
        emptyListViewHolder.title.setVisibility(View.VISIBLE);

        if (ApplicationSettings.isFeatureEnabled("group_chat")) {
            emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_group_empty_set_body));
            emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.my_messages_empty_set_button));
            emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
            emptyListViewHolder.setActionButtonOnClickListener(getMessageOnClickListener());
        } else {
            emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_empty_set_body));
            emptyListViewHolder.actionButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener getMessageOnClickListener() {
        return v-> {
            onAddReceivers();
        };
    }

    /**
     * Logged-out users see no title, only a login prompt whose button hands off to the fragment
     * callback.
     */
    private void setupNotAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();

        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_log_in_prompt));
        emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.universal_login_action));
        emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    private View.OnClickListener getLoginClickListener() {
        return v-> { myMessagesCallback.login(); };
    }

    /**
     * Always clears the model first, so an unauthenticated or offline user ends on an empty list
     * with loading turned off. Otherwise the fetch sequence runs now, or is deferred through
     * setDoAfterConnect until the service connection is established.
     */
    public void setupPubnub() {
        clearModel();

        if (!AuthenticationHelper.isAuthenticated() || !NetworkAvailabilityCheck.isNetworkAvailable()) {
            myMessagesCallback.setLoading(false);
            updateEmptyView();
            return;
        }

        Runnable r = new Runnable() {
            public void run() {
                conn.startPubnub();
                conn.setListener(getInboxListener());
                conn.registerClientAllChannels();
                conn.fetchLastMessageHistories();
            }
        };

        if (!conn.isConnected()) {
            conn.setDoAfterConnect(r);
        } else
            r.run();
    }

    /**
     * Created lazily and reused, so the waitingForPubnub flag carries over between setupPubnub
     * calls.
     */
    private InboxListener getInboxListener() {
        if (inboxListener == null)
            inboxListener = new InboxListener();

        return inboxListener;
    }

    private void clearModel() {
        channels.clear();
        model.clearData();
        retrievedCount = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Skipped when the fragment isn't visible, in which case retrievedCount is not advanced for
     * that history. The counter is changed only inside the posted block. For example, with
     * totalChannels of 3, loading stops when the third history has been handled, even if some of
     * them inserted nothing.
     */
    private void addHistory(int totalChannels, MessageHistory... histories) {
        if (!myMessagesCallback.isFragmentVisible()) {
            return;
        }
        // the model backs the adapter, so it is only changed on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            int numberInserted = model.insertHistory(ApplicationDelegate.getContext(), histories);
            if (numberInserted > 0) {
                adapter.notifyDataSetChanged();
            }

            retrievedCount++;
            if (retrievedCount >= totalChannels) {
                myMessagesCallback.setLoading(false);
                updateEmptyView();
            }
        });
    }

    /**
     * Receives the connection's callbacks and turns fetched histories into model updates;
     * registration and incoming live messages are ignored.
     */
    class InboxListener implements MessagingServiceConnection.MessagingListener {
        private boolean waitingForPubnub;

        public void handleRegisterSuccess(MessagingServiceConnection connection, Message message) {}

        /**
         * Remembers that the inbox setup still has to be rerun. Users not on the attendee list get
         * no further callback here, so their spinner is stopped straight away.
         */
        public void handlePubnubNotReady(MessagingServiceConnection connection) {
            waitingForPubnub = true;
            if (!NavigationAccessController.isUserOnAttendeeList()) {
                myMessagesCallback.setLoading(false);
                updateEmptyView();
            }
        }

        /**
         * Reruns the full setup only when an earlier attempt found PubNub not ready.
         */
        public void handlePubnubStarted(MessagingServiceConnection connection) {
            if (waitingForPubnub)
                setupPubnub();
        }

        public void handleReceiveMessage(MessagingServiceConnection connection, Message message) {
        }

        public void handleFetchHistory(boolean success, MessagingServiceConnection connection, Message message) {
            if (!myMessagesCallback.isFragmentVisible()) {
                return;
            }

            // A successful result whose payload is not a HistoryMessage ends loading just like a
            // failure.
            if (success) {
                if (message.obj instanceof HistoryMessage) {
                    // only inbox histories (filter type 2) are shown here
                    if (2 != ((HistoryMessage) (message.obj)).filterType) {
                        return;
                    }

                    HistoryMessage holder = (HistoryMessage) message.obj;
                    MessageHistory history = holder.history;

                    // The channel is recorded before the history is posted, so channels can hold
                    // entries whose rows are not yet in the model.
                    MyMessagesViewModel.this.channels.put(history.getChannel(), holder.messageChannel);
                    addHistory(holder.totalChannels, history);
                } else {
                    myMessagesCallback.setLoading(false);
                    updateEmptyView();
                }
            }
            else {
                // the inbox is fetched again when the screen starts again
                myMessagesCallback.setLoading(false);
                updateEmptyView();
            }
        }
    }

    public void logMyMessagesMetrics(String view_title, Bundle messageMetadata) {
        TrackedParameterMap trackedParameterMap = new TrackedParameterMap();
        trackedParameterMap.put(TrackedParameterType.VIEW_TITLE, view_title);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, messageMetadata, trackedParameterMap);
    }

    public void openSendMessageFragment(List<String> selectedAttendeeOids) {
        // Hands the selected attendee oids to the send action as an array in the list's order.
        sendMessage.startMessage(myMessagesCallback.getActivity(), selectedAttendeeOids.toArray(new String[selectedAttendeeOids.size()]));
    }
}
