/*
 * Shows the user's messages in a recycler view, and leaves data, adapter, pubnub setup, metrics
 * and the empty-list view to a MyMessagesViewModel built in onAttach. The view model calls back
 * into the fragment through an IMyMessagesCallback, which handles login redirect, visibility,
 * loading state and the host activity. Order matters: the view model must exist before
 * onCreateView takes its adapter and onViewCreated gives it the view. A local broadcast receiver
 * is registered in onStart and unregistered in onStop, and it drives a shared progress dialog and
 * the group message picker. The floating action button is rechecked on every loading change.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragmentKt;
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.StyledFloatingActionButton;

public class MyMessagesRecyclerFragment extends RecyclerFragment {

    private static final String TAG = MyMessagesRecyclerFragment.class.getSimpleName();
    private MyMessagesViewModel viewModel;
    private StyledFloatingActionButton fab;
    /**
     * Created lazily by getMyMessagesCallback, so the view model always gets the same instance.
     */
    private IMyMessagesCallback myMessagesCallback;
    private BroadcastReceiver receiver;
    /**
     * Set when a spinner-start broadcast arrives and cleared to null by finish or compose
     * broadcasts, so the next start builds a new dialog.
     */
    private ThemedProgressDialogFragment progressDialog;

    /**
     * Contract given to the view model so it can ask for login, check visibility, toggle loading
     * and reach the activity.
     */
    public interface IMyMessagesCallback {
        void login();

        boolean isFragmentVisible();

        void setLoading(boolean isLoading);

        FragmentActivity getActivity();
    }

    @Override
    protected int getContentId() {
        return R.layout.my_messages_layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here so it exists before onCreateView reads its adapter and onViewCreated hands it
        // the view.
        viewModel = new MyMessagesViewModel(getMyMessagesCallback());
        viewModel.onAttach(context);
    }

    @Override
    protected Uri getListUri() {
        // No URI is supplied; rows come from the view model's adapter, which is set in
        // onCreateView.
        return null;
    }

    @Override
    public void onDetach() {
        // The view model gets the activity before super.onDetach runs.
        viewModel.onDetach(getActivity());
        super.onDetach();
    }

    private void updateFloatingActionButton() {
        // All three must hold: for example, with the feature on and the user logged in, an empty
        // page still hides the button. Called from onCreateView and each setLoading callback, so
        // fab must already be found.
        if (ApplicationSettings.isFeatureEnabled("group_chat") && AuthenticationHelper.isAuthenticated() && !viewModel.isPageEmpty()) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceiver();
        getActivity().setTitle(getString(R.string.my_messages_title));
        // Guarded because the holder is set only in onViewCreated.
        if (viewModel.getEmptyListViewHolder() != null) {
            viewModel.getEmptyListViewHolder().hideAllElements();
        }

        viewModel.setupPubnub();
        viewModel.logMyMessagesMetrics(getString(R.string.my_messages_title), getArguments());
        // Cancel the pending notification with this id.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9999);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setAdapter(viewModel.getAdapter());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
        fab = view.findViewById(R.id.my_messages_fab);
        // A tap is passed to the view model's onAddReceivers.
        fab.setOnClickListener(v -> viewModel.onAddReceivers());
        updateFloatingActionButton();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.setEmptyListViewHolder(view);
        // The list starts in the loading state; later changes come through the callback's
        // setLoading, which also rechecks the button.
        setLoading(true);
    }

    private IMyMessagesCallback getMyMessagesCallback() {
        if (null == myMessagesCallback) {
            myMessagesCallback = new MyMessagesCallback();
        }
        return myMessagesCallback;
    }

    private class MyMessagesCallback implements IMyMessagesCallback {

        @Override
        public void login() {
            try {
                // Any exception from the redirect is logged and swallowed, so the caller carries
                // on.
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), "nx://inbox");
            } catch (Exception ex) {
                CCLogger.error(TAG, "login", "Exception occurred while logging in", ex);
            }
        }

        @Override
        public boolean isFragmentVisible() {
            return MyMessagesRecyclerFragment.this.isVisible();
        }

        @Override
        public void setLoading(boolean isLoading) {
            MyMessagesRecyclerFragment.this.setLoading(isLoading);
            // A loading change can change whether the page is empty, so the button's visibility is
            // checked again.
            updateFloatingActionButton();
        }

        @Override
        public FragmentActivity getActivity() {
            // Returns null while the fragment is not attached.
            return MyMessagesRecyclerFragment.this.getActivity();
        }
    }

    private void registerBroadcastReceiver() {
        // The receiver is created once and reused across start/stop cycles; only its registration
        // repeats.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // A null or empty action is ignored, because switching on a null string would
                    // throw a NullPointerException.
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case "com.pelnenix.visibilityComposeMessage":
                            String visibleMessageOid = intent.getStringExtra("visibleMessageOid");
                            // Any spinner is dismissed before the picker opens; without an
                            // activity, a toast is shown through the application context instead.
                            ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                            progressDialog = null;
                            if (getActivity() != null) {
                                MessagingHelper.openGroupMessagePicker(getActivity(), visibleMessageOid);
                            } else {
                                Toast.makeText(ApplicationDelegate.getContext(), R.string.messaging_messaging_unavailable, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "com.pelnenix.visibilityStartSpinner":
                            // A second start broadcast reuses the dialog already held.
                            if (null == progressDialog) {
                                progressDialog = new ThemedProgressDialogFragment();
                            }
                            progressDialog.show(getParentFragmentManager(), "themed_progress_dialog_fragment");
                            break;
                        case "com.pelnenix.visibilityFinishSpinner":
                            // This is the last case, so it needs no break; unknown actions do
                            // nothing.
                            ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                            progressDialog = null;
                    }
                }
            };
        }
        // Registration is skipped when no activity is attached.
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnenix.visibilityComposeMessage");
            intentFilter.addAction("com.pelnenix.visibilityStartSpinner");
            intentFilter.addAction("com.pelnenix.visibilityFinishSpinner");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        }
    }


    private void unregisterBroadcastReceiver() {
        // Unregisters only when a receiver has been created.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }
}
