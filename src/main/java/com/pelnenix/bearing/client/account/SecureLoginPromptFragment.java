/*
 * Shows a dialog for a private directory event that needs a login before it can be opened.
 * newInstance stores the event as the "event" parcelable argument, and onCreateView reads it back
 * and binds a SecureLoginPromptViewModel. That view model's login callback starts the login screen
 * for a result with request code 200. When that screen returns, onActivityResult reads the event
 * again, starts its download on success, and then dismisses the dialog.
 */
package com.pelnenix.bearing.client.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.navigation.access.EventIntentsKt;
import com.pelnenix.bearing.databinding.SecureLoginPromptBinding;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * Tells the user that the private event tapped in the directory needs a login, and offers it.
 */
public class SecureLoginPromptFragment extends DialogFragment {

    public static final String TAG = SecureLoginPromptFragment.class.getSimpleName();

    public static SecureLoginPromptFragment newInstance(LightWeightEvent event) {
        SecureLoginPromptFragment fragment = new SecureLoginPromptFragment();
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureLoginPromptBinding binding = DataBindingUtil.inflate(inflater, R.layout.secure_login_prompt, container, false);
        LightWeightEvent event = getArguments() != null ? (LightWeightEvent) getArguments().getParcelable("event") : null;
        // Starting the login from the fragment rather than its activity sends the result back to
        // this fragment's onActivityResult, and 200 must match the code checked there.
        binding.setSecureViewModel(new SecureLoginPromptViewModel(event, intent -> startActivityForResult(intent, 200)));
        // Cancelling only closes the dialog; no login is started and no download follows.
        binding.cancelLogin.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    /**
     * Logged in to the event: its download, which waited on the login, goes on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LightWeightEvent event = getArguments() != null ? (LightWeightEvent) getArguments().getParcelable("event") : null;
        // Any result but RESULT_OK (a cancelled or failed login), a missing event argument or a
        // fragment no longer attached to an activity skips the download.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && event != null && getActivity() != null) {
            startActivity(EventIntentsKt.downloadEventIntent(getActivity(), event, "", "",
                    TrackedParameterContext.ACTION_CONTEXT_DIRECTORY_LIST));
        }
        // The result can arrive after the host has saved its state, when a plain dismiss would
        // throw; the dialog is closed in every case.
        dismissAllowingStateLoss();
    }
}
