/*
 * Shows a one-to-one or group message conversation and lets the user send messages to it. onCreate
 * reads the channel and recipient messaging ids from the "com.pelnenix.extraData" bundle into
 * static fields, which the static nested block dialog also reads. onAttach binds MessagingService,
 * and onStart installs a fresh MessagingModel before setupPubnub starts pubnub and registers for
 * the channel. SendMessageListener then opens the direct message, requests history and starts
 * receiving, feeding messages into the model on background tasks and refreshing the adapter.
 * Blocking runs through a progress dialog that reports back via onActivityResult, and local
 * broadcasts gate typing in the text box.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.attendees.VisibilityRequirements;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragmentKt;
import com.pelnenix.bearing.client.eventguide.messaging.LocalMessageHistoryUtils;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingUtils;
import com.pelnenix.bearing.client.eventguide.messaging.model.FilterMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageRequestModel;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MessagingAdapter;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.UserPermission;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.JSONRequest;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.NetworkThread;
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessageFragment extends ListViewFragment {

    /**
     * Tag for every CCLogger call in this class, including those from the static nested dialog.
     */
    static final String TAG = SendMessageFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and by the static nested dialog; set in
     * setupFromBundle and written out in onSaveInstanceState.
     */
    static String channel;
    /**
     * More than one id makes the conversation a group chat (see isGroupChat); in a one-to-one chat
     * entry 0 is the other attendee. The block dialog joins these ids into its request body.
     */
    static List<String> attendeeMessagingIds;
    /**
     * Replaced with a new instance on each onStart and handed to the adapter; background tasks
     * mutate it and updateAdapter redraws from it.
     */
    static MessagingModel model;
    /**
     * Flips after each successful block request and chooses both the block/unblock menu title and
     * the request code in blockChannel; only saved and restored for one-to-one chats.
     */
    private boolean isBlocking;
    /**
     * When set, onStart hides the input row and showInput refuses to reveal it again.
     */
    boolean isBlocked;
    private EditText messageText;
    private SendMessageListener listener;
    private MessagingServiceConnection conn;
    private BlockIndeterminateProgressDialogFragment blockDialogFragment;
    private ThemedProgressDialogFragment progressDialog;
    /**
     * Set when the service reports pubnub is not ready; handlePubnubStarted reruns setupPubnub
     * only while this is true.
     */
    private boolean waitingForPubnub;
    /**
     * Saved state or arguments, whichever onCreate received; setTitle reads a top-level
     * "messaging_users" array from it when channel or ids are missing.
     */
    private Bundle configBundle;
    /**
     * Messages sent since the view was created; logged with the recipient count and reset in
     * onDestroyView.
     */
    private int sentCount = 0;
    private BroadcastReceiver receiver;
    /**
     * Becomes true only on the enableTextBox broadcast; until then the click listener drops focus
     * from the text box.
     */
    private boolean visible = false;

    /**
     * Progress dialog that sends the block or unblock request in the background and hands the
     * result to its target fragment's onActivityResult under the dialog's target request code,
     * then dismisses itself.
     */
    public static class BlockIndeterminateProgressDialogFragment extends ThemedProgressDialogFragment {

        @Override
        public void onStart() {
            super.onStart();
            // Starting the request from onStart means it runs once the dialog is being shown.
            processRequest();
        }

        private void processRequest() {
            new AsyncTask<Integer, Void, Integer>() {

                @Override
                protected Integer doInBackground(Integer... params) {
                    try {
                        User user = User.getInstance();
                        // Recipient ids are joined into one string by NetworkThread for the
                        // request body.
                        String concatenatedUserNames = NetworkThread.buildConcatenatedUserList(attendeeMessagingIds);
                        JSONObject jsonBody = new MessageRequestModel(user.getOid(), user.getHash(),
                            ApplicationDelegate.getContext(),
                            UserPermission.SEND_BLOCK_MESSAGE,
                            concatenatedUserNames).toJSON();
                        // The target request code (300 or 301 from blockChannel) arrives here as
                        // params[0] and is passed to JSONRequest with the body.
                        return new JSONRequest(jsonBody, params[0]).execute();
                    } catch (JSONException e) {
                        // A failure building the body becomes REQ_ERR_ERROR, so onPostExecute
                        // reports it as a failed request.
                        return JSONRequest.REQ_ERR_ERROR;
                    }
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Any non-success code is logged and collapsed to REQ_ERR_ERROR, so the target
                    // sees either success or that single error code.
                    if (integer != JSONRequest.REQ_ERR_SUCCESS) {
                        CCLogger.error(TAG, "onPostExecute", "Request to modify block failed - err code = " + integer);
                        integer = JSONRequest.REQ_ERR_ERROR;
                    }
                    final Intent intent = new Intent(); 
                    // The result code travels as onActivityResult's resultCode; the intent carries
                    // no data.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), integer, intent);
                    // Allowing state loss keeps the dismissal from throwing if the host has
                    // already saved its state by the time the task finishes.
                    dismissAllowingStateLoss();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTargetRequestCode());

        }

    }

    /**
     * Set on the connection in setupPubnub; its callbacks drive the channel sequence of register,
     * then open and fetch history, then receive.
     */
    class SendMessageListener implements MessagingServiceConnection.MessagingListener {
        private SendMessageListener() {
            super();
        }

        @Override
        public void handleReceiveMessage(final MessagingServiceConnection conn, final android.os.Message msg) {
            // Only Message payloads are added; any other payload is ignored.
            if (msg.obj instanceof Message) {
                Message message = (Message) msg.obj;
                new AsyncTask<Message, Void, Void>() {
                    @Override
                    protected Void doInBackground(Message... msgs) {
                        // The model is changed off the main thread and lastRead moved to now after
                        // each add; the adapter is refreshed back on the main thread.
                        model.add(msgs[0]);
                        model.setLastRead(System.currentTimeMillis());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        updateAdapter();
                    }
                }.execute(message);
            }
        }

        @Override
        public void handlePubnubNotReady(MessagingServiceConnection conn) {
            // Remembered so the later pubnub-started callback knows to repeat setup.
            waitingForPubnub = true;
        }

        @Override
        public void handlePubnubStarted(MessagingServiceConnection conn) {
            if (waitingForPubnub) {
                setupPubnub();
            }
        }

        @Override
        public void handleRegisterSuccess(MessagingServiceConnection conn, android.os.Message msg) {
            // Registration success opens the direct message and asks for the channel's history
            // with filter type 0.
            conn.directMessageOpen(channel);
            FilterMessage filterMessage = new FilterMessage();
            filterMessage.channel = channel;
            filterMessage.filterType = 0;
            conn.requestHistory(filterMessage);
        }

        @Override
        public void handleFetchHistory(boolean success, final MessagingServiceConnection conn, android.os.Message msg) {
            if (success) {
                if (msg.obj instanceof HistoryMessage) {
                    HistoryMessage message = (HistoryMessage) msg.obj;
                    new AsyncTask<MessageHistory, Void, MessageHistory>() {
                        @Override
                        protected MessageHistory doInBackground(MessageHistory... params) {
                            // Fetched history replaces whatever the model held, including any
                            // local history loaded while offline.
                            model.clear();
                            model.setHistory(params[0]);
                            model.loadWithMore(false);

                            // Each unread message in the history is reported to the connection as
                            // read before lastRead moves to now.
                            ArrayList<Message> msgList = model.findUnreadMessages(true);
                            for (int i = 0; i < msgList.size(); i++) {
                                conn.readPubnubMessage(msgList.get(i));
                            }

                            model.setLastRead(System.currentTimeMillis());
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(MessageHistory s) {
                            updateAdapter();
                        }
                    }.execute(message.history);
                }
            } else {
                // On failure a String payload becomes an empty history carrying that error text;
                // any other payload leaves the model untouched.
                CCLogger.error(TAG, "handleFetchHistory", "Unable to retrieve history - msg = " + msg);
                String errorMessage = null;
                if (msg.obj instanceof String) {
                    errorMessage = (String) msg.obj;
                }

                if (errorMessage != null) {
                    model.setHistory(MessageHistory.emptyHistory(errorMessage));
                    model.loadWithMore(false);
                }
            }
            // Receiving starts after both success and failure, and before the background history
            // task has finished.
            conn.startReceivingMessages(channel);
        }
    }

    /**
     * The receiver is built once and reused; it is registered with LocalBroadcastManager on each
     * onStart and unregistered in onStop.
     */
    private void registerBroadcastReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    switch (action) {
                        // Visibility check passed: drop the spinner, mark the box usable, allow
                        // the soft keyboard, and if the box lacks focus, focus it and force the
                        // keyboard open.
                        case "com.pelnenix.visibilityEnableTextBox":
                            ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                            progressDialog = null;
                            visible = true;
                            messageText.setShowSoftInputOnFocus(true);
                            if (!messageText.hasFocus()) {
                                messageText.requestFocus();
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                            }
                            break;
                        // An existing spinner is reused; it is shown on the parent fragment
                        // manager.
                        case "com.pelnenix.visibilityStartSpinner":
                            if (progressDialog == null) {
                                progressDialog = new ThemedProgressDialogFragment();
                            }

                            progressDialog.show(getParentFragmentManager(), "themed_progress_dialog_fragment");
                            break;
                        // The check ended without enabling the box, so the spinner goes and the
                        // text box loses focus.
                        case "com.pelnenix.visibilityFinishSpinner":
                            ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                            progressDialog = null;
                            messageText.clearFocus();
                            break;
                    }
                }
            };
        }

        // The same three actions that onReceive switches on; any other action is never delivered
        // here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.visibilityEnableTextBox");
        intentFilter.addAction("com.pelnenix.visibilityStartSpinner");
        intentFilter.addAction("com.pelnenix.visibilityFinishSpinner");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    /**
     * The keyboard is suppressed on focus until enableTextBox arrives; gaining focus triggers the
     * click listener, which starts the visibility check whose broadcast decides what happens.
     */
    private void initMessageText() {
        View parentView = getView();
        if (parentView != null) {
            messageText = ((EditText) parentView.findViewById(R.id.message_content));
            messageText.setShowSoftInputOnFocus(false);
            messageText.setOnFocusChangeListener(((v, hasFocus) -> {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (messageText.hasFocus()) {
                        messageText.callOnClick();
                    }
                }
            }));
            messageText.setOnClickListener(v -> {
                // Passes the "com.pelnenix.visibilityEnableTextBox" action, which the receiver
                // above handles.
                VisibilityRequirements.handleCheckAttendeeVisibility(Event.getSelectedEventOid(),
                        "com.pelnenix.visibilityEnableTextBox", null);

                // While the check is pending the box does not keep focus, so no text can be typed.
                if (!visible) {
                    messageText.clearFocus();
                }
            });
        }
    }

    /**
     * Does nothing when the view or the input row is absent.
     */
    private void setInputVisibility(final int visibility) {
        View parentView = getView();
        if (parentView == null) {
            return;
        }

        LinearLayout inputView = (LinearLayout) parentView.findViewById(R.id.input);
        if (inputView != null) {
            inputView.setVisibility(visibility);
        }
    }

    private void dismissKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AndroidUtility.dismissKeyboard(activity);
        }
    }

    /**
     * Hiding the row also dismisses the keyboard so it does not linger over an empty input area.
     */
    private void hideInput() {
        setInputVisibility(View.GONE);
        dismissKeyboard();
    }

    /**
     * A blocked user's input stays hidden no matter who calls this.
     */
    final void showInput() {
        if (isBlocked) {
            return;
        }
        setInputVisibility(View.VISIBLE);
    }

    private void setSoftInputMode(int mode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Window win = activity.getWindow();
        if (win != null) {
            win.setSoftInputMode(mode);
        }
    }

    /**
     * When offline as the view is created, the input row is hidden and no send listener is
     * attached; regaining the network does not restore it here.
     */
    private void initSendButton() {
        View parentView = getView();
        if (parentView != null) {
            if (getActivity() != null) {
                if(!NetworkAvailabilityCheck.isNetworkAvailable()) {
                    hideInput();
                    return;
                }
            }

            final ImageButton sendButton = (ImageButton) parentView.findViewById(R.id.send_button);
            if (sendButton != null) {
                sendButton.setOnClickListener(v -> {
                    if(messageText != null){
                        String message = messageText.getText().toString();

                        // Whitespace-only text is ignored; otherwise the text is sent as typed,
                        // untrimmed.
                        if (!message.trim().isEmpty()) {
                            if (getActivity() instanceof GuideActivity) {
                                ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.SEND_MESSAGE);
                            }
                            sendMessage(message);
                            increaseMessageSentCount();
                            // Sets result 902 on the host activity, the same code updateAdapter
                            // sets once the list has any rows.
                            getActivity().setResult(902);
                            // Cleared even when sendMessage showed an offline or send-failed
                            // toast.
                            messageText.setText(null);
                        }
                    }
                });

            }
        }
    }

    private void increaseMessageSentCount() {
        sentCount++;
    }

    /**
     * One analytics event per view; for example, three messages in a two-recipient group log (3,
     * 2).
     */
    private void logEventMessageEnd() {
        int recipientCount = attendeeMessagingIds.size();
        AnalyticsEngine.logEventMessageSent(sentCount, recipientCount);
    }

    /**
     * Offline: toast and return without touching the connection; otherwise a false return from
     * conn.sendMessage shows the send-failed toast.
     */
    protected void sendMessage(String message) {
        if(getActivity() != null && !NetworkAvailabilityCheck.isNetworkAvailable()) {
            showToast(R.string.messaging_errors_device_offline);
            return;
        }
        String eventOid = Event.getSelectedEventOid();
        String userOid = User.getInstance().getOid();
        if (!conn.sendMessage(channel, message, userOid, attendeeMessagingIds, eventOid)) {
            showSendFailedError();
        }
    }

    private void showSendFailedError() {
        showToast(R.string.messaging_errors_send_failed);
    }

    /**
     * Builds a name and avatar URL bundle keyed by each messaging id; an id with no known attendee
     * still gets an empty bundle, so the adapter has an entry for every recipient.
     */
    @Override
    protected void setupDataSource(Bundle configData) {
        Map<String, Bundle> attendeeInfo = new HashMap<>();
        for (String messagingId : attendeeMessagingIds) {
            Attendee attendee = User.getAttendeeForOid(messagingId);
            Bundle info = new Bundle();
            if (attendee != null) {
                info.putString("attendee_full_name", attendee.fullNameWithSuffix());
                info.putString("attendee_avatar_image_url", attendee.getAvatarUrl());
            }
            attendeeInfo.put(messagingId, info);
        }
        setListAdapter(new MessagingAdapter(getActivity(), attendeeInfo));
    }

    /**
     * Loads the channel's saved history in the background and installs it only when model.has
     * reports it absent, then refreshes the list.
     */
    private void readLocalHistory() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MessageHistory history = LocalMessageHistoryUtils.loadLocalHistory(channel);
                if (history != null && !model.has(history)) {
                    model.setHistory(history);
                    model.loadWithMore(false);
                    model.setLastRead(System.currentTimeMillis());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                updateAdapter();
            }
        }.execute();
    }

    /**
     * Runs from onPause so the latest history is on disk for readLocalHistory to show when
     * offline.
     */
    private void writeLocalHistory() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (model.getHistory() != null) {
                    LocalMessageHistoryUtils.saveLocalHistory(model.getHistory());
                }
                return null;
            }

        }.execute();
    }

    /**
     * Falls back to local history only when channel and ids are set, the user is on the attendee
     * list, the activity still exists and the device is offline; missing channel or ids are logged
     * instead.
     */
    final void configureMessagingService() {
        if (channel != null && attendeeMessagingIds != null) {
            if(NavigationAccessController.isUserOnAttendeeList()) {
                if(getActivity() == null) {
                    CCLogger.warn(TAG, "configureMessagingService", "Skipping configuration - activity was destroyed.");
                    return;
                }
                if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                    readLocalHistory();
                }
            }
        } else {
            CCLogger.error(TAG, "configureMessagingService", "Unable to configure messaging service - channel = "
                + channel + " and/or attendeeMessagingIds = " + attendeeMessagingIds + " is invalid");
        }
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_send_message_layout;
    }

    /**
     * Channel and recipients go under "com.pelnenix.extraData", the key setupFromBundle reads;
     * block flags are saved only for one-to-one chats, matching what it restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        Bundle bundle = new Bundle();
        bundle.putString("messaging_channel", channel);
        bundle.putStringArray("messaging_users", attendeeMessagingIds.toArray(new String[attendeeMessagingIds.size()]));
        if (!isGroupChat()) {
            bundle.putBoolean("messaging_blocking", isBlocking);
            bundle.putBoolean("messaging_blocked", isBlocked);
        }
        outBundle.putBundle("com.pelnenix.extraData", bundle);
    }

    /**
     * Computes the title off the main thread: the recipients title for a group, the other
     * attendee's name otherwise; nothing changes for anonymous users, a detached fragment or an
     * empty name.
     */
    protected void setTitle() {
        new AsyncTask<Void, Void, Void>() {

            private String title;

            @Override
            protected Void doInBackground(Void... voids) {
                if (getActivity() == null || NavigationAccessController.isAnonymousUser()) {
                    return null;
                }

                // With no channel or ids, the ids are re-read from configBundle's top-level
                // "messaging_users" array.
                if (TextUtils.isEmpty(channel) || attendeeMessagingIds == null) {
                    attendeeMessagingIds = Arrays.asList(configBundle.getStringArray("messaging_users"));
                }

                if (isGroupChat()) {
                    title = getString(R.string.messaging_recipients_title);
                } else {
                    String attendeeName = User.getNameForOid(attendeeMessagingIds.get(0));
                    if (!TextUtils.isEmpty(attendeeName)) {
                        title = attendeeName;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                if (title != null && getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }
        }.execute();
    }

    /**
     * A new connection is made on each attach and bound with BIND_AUTO_CREATE; a failed bind is
     * only logged, and onDetach unbinds it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Messaging service is a service bound to the current activity, but retained between repeated changes in
        // hosting class
        conn = new MessagingServiceConnection();
        Intent i = new Intent(activity, MessagingService.class);
        if (!activity.bindService(i, conn, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The channel is unregistered while the connection is still bound, then the service is
        // unbound.
        conn.unregisterClient(channel);
        getActivity().unbindService(conn);
    }

    @Override
    public void onStart() {
        // A fresh model each start is handed to the adapter before any listener callback or
        // history load can write to it.
        model = new MessagingModel();
        ((MessagingAdapter) getListAdapter()).setModel(model);
        registerBroadcastReceiver();
        new AsyncTask<Context, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Context[] contexts) {
                Context context = contexts[0];

                return MessagingUtils.IsChatEnabledForUser(context);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // When IsChatEnabledForUser returns true, the unavailable_with_session toast is
                // shown and the activity is backed out of.
                if (aBoolean) {
                    Toast.makeText(getActivity(), R.string.unavailable_with_session, Toast.LENGTH_LONG).show();

                    getActivity().onBackPressed();
                }

            }
        }.execute(getActivity());

        AccessHandler accessHandler = getAccessHandler();
        if(accessHandler != null){
            accessHandler.redirectToLoginPage(false,null,null, null);
        }

        // Resize keeps the input row above the keyboard; onStop switches the window back to
        // ADJUST_PAN.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Blocking either way hides the input before the unavailable banner is shown for the same
        // flags.
        if (isBlocking || isBlocked) {
            hideInput();
        }
        showMessagingUnavailable();
        super.onStart();
        setTitle();

        // Pubnub setup comes after the model is installed, so incoming messages land in the
        // current model.
        setupPubnub();
        logMetricPageView();
    }

    /**
     * Empty override, so the base class's fast-scroll setup does not run for this list.
     */
    @Override
    public void setupFastScroll() {
    }

    /**
     * The listener is attached first so callbacks from startPubnub and registerClient reach it; if
     * the service is not yet connected the steps are deferred until it connects, otherwise they
     * run now.
     */
    protected void setupPubnub() {
        conn.setListener(listener);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                conn.startPubnub();
                conn.registerClient(channel);
            }
        };

        if (!conn.isConnected()) {
            conn.setDoAfterConnect(r);
        } else {
            r.run();
        }
    }

    public void logMetricPageView() {
        // Tags the view as "Message Detail" and passes the fragment arguments as conversion data.
        getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, "Message Detail");
        Bundle conversionData = getArguments();
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_DETAIL,
                null,
                conversionData,
                getMetricsStringValues());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMessageText();
        initSendButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom navigation is hidden while the conversation is on screen and shown again in
        // onPause.
        if (getActivity() instanceof BaseDrawerOrBottomNavActivity) {
            BaseDrawerOrBottomNavActivity activity = (BaseDrawerOrBottomNavActivity) getActivity();
            activity.showBottomNavigationView(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // History is saved on every pause, before the keyboard is dismissed and navigation
        // restored.
        writeLocalHistory();

        dismissKeyboard();
        if (getActivity() instanceof BaseDrawerOrBottomNavActivity) {
            BaseDrawerOrBottomNavActivity activity = (BaseDrawerOrBottomNavActivity) getActivity();
            activity.showBottomNavigationView(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
        // Closes the direct message and unregisters the channel; onDetach unregisters the channel
        // again before unbinding.
        conn.closeDirectMessage();
        conn.unregisterClient(channel);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the message count once per view and resets it, so a recreated view starts counting
        // from zero.
        logEventMessageEnd();
        sentCount = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_message_fragment, menu);

        MenuItem blockItem = menu.findItem(R.id.block);
        MenuItem leaveGroupItem = menu.findItem(R.id.leave);
        MenuItem detailItem = menu.findItem(R.id.view_details);
        // Group chats hide the block item and open the recipient list; one-to-one chats hide
        // leave, title the block item by isBlocking, and open the other attendee's profile. Each
        // listener returns false.
        if (isGroupChat()) {
            blockItem.setVisible(false);
            detailItem.setOnMenuItemClickListener(item -> {
                viewDetailsMultipleAttendees();
                return false;
            });
        } else {
            leaveGroupItem.setVisible(false);
            blockItem.setTitle(isBlocking ? R.string.messaging_unblock : R.string.messaging_block);
            blockItem.setOnMenuItemClickListener(item -> {
                blockChannel(isBlocking);
                return false;
            });
            detailItem.setOnMenuItemClickListener(item -> {
                NavigationHelper.navigateToAttendee(attendeeMessagingIds.get(0), getActivity());
                return false;
            });
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //retain this fragment to preserve connection to messaging service across device rotation
        setRetainInstance(true);

        // Saved state takes precedence over the arguments as the configuration source.
        if (bundle != null) {
            configBundle = bundle;

            // restoring from the saved instance state
            setupFromBundle(false);
        } else {
            configBundle = getArguments();

            // first creation: read the channel and users from the arguments
            setupFromBundle(true);
        }

        setHasOptionsMenu(true);
        listener = new SendMessageListener();
    }

    /**
     * Reads only when the "com.pelnenix.extraData" bundle is present; otherwise the static channel
     * and ids keep their previous values.
     */
    private void setupFromBundle(boolean arbitraryIntent) {
        if (configBundle != null) {
            if (configBundle.containsKey("com.pelnenix.extraData")) {
                Bundle dataBundle = configBundle.getBundle("com.pelnenix.extraData");
                channel = dataBundle.getString("messaging_channel");
                attendeeMessagingIds = Arrays.asList(dataBundle.getStringArray("messaging_users"));
                if (!isGroupChat()) {
                    isBlocking = dataBundle.getBoolean("messaging_blocking");
                    isBlocked = dataBundle.getBoolean("messaging_blocked");
                }
            }
        }
    }

    /**
     * The unavailable banner is visible whenever either block flag is set; skipped with a warning
     * once the view is gone.
     */
    final void showMessagingUnavailable() {
        View contentView = getView();
        if (contentView == null) {
            CCLogger.warn(TAG, "showMessagingUnavailable", "Skipping - view is destroyed.");
            return;
        }
        contentView.findViewById(R.id.messaging_unavailable_view).setVisibility(isBlocked || isBlocking ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the list, scrolls to the newest message, and sets result 902 once there is at least
     * one row.
     */
    final void updateAdapter() {
        MessagingAdapter adapter = (MessagingAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Scroll to bottom
            scrollToBottom();

            if (adapter.getCount() >= 1) {
                getActivity().setResult(902);
            }

        }
    }

    /**
     * Request code 301 when called with true, as the menu does while isBlocking is set, and 300
     * otherwise; the dialog is reused and shown only when not already added, so repeated taps do
     * not stack requests.
     */
    public void blockChannel(boolean blocking) {
        final FragmentActivity activity = getActivity();
        if (blockDialogFragment == null) {
            blockDialogFragment = new BlockIndeterminateProgressDialogFragment();
        }
        blockDialogFragment.setTargetFragment(this, blocking ? 301 : 300);
        if (!blockDialogFragment.isAdded()) {
            blockDialogFragment.show(activity.getSupportFragmentManager(), "themed_progress_dialog_fragment");
        }
    }

    /**
     * Both block codes share handling, and resultCode 100 counts as success. Example: isBlocking
     * false and result 100 hides the input, stops receiving, sets isBlocking true, shows the
     * banner and rebuilds the menu so it offers unblock. Any other result shows the request-failed
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 300:
        case 301:
            if (resultCode == 100) /*Successful block or unblock*/ {
                if (isBlocking) {
                    showInput();
                    conn.startReceivingMessages(channel);
                } else {
                    hideInput();
                    conn.stopReceivingMessages(channel);
                }
                isBlocking = !isBlocking;
                showMessagingUnavailable();
                if (getActivity() != null) {
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }
            } else {
                showToast(R.string.messaging_errors_request_failed);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Short toast centered on screen, used for every error message in this class.
     */
    private void showToast(final int stringId) {
        Toast toast = Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Replaces R.id.container with a RecipientListFragment given the ids as "attendee_list", and
     * adds it to the back stack so back returns to the conversation.
     */
    private void viewDetailsMultipleAttendees() {
        Bundle args = new Bundle();
        args.putStringArray("attendee_list", attendeeMessagingIds.toArray(new String[attendeeMessagingIds.size()]));
        RecipientListFragment fragment = new RecipientListFragment();
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, fragment, "send_message_fragment_tag")
            .addToBackStack(null)
            .commit();
    }

    /**
     * One id means a one-to-one chat and two or more a group; an empty list also yields false.
     */
    private boolean isGroupChat() {
        return attendeeMessagingIds.size() > 1;
    }

}
