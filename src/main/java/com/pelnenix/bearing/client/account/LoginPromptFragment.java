package com.pelnenix.bearing.client.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.databinding.LoginPromptBinding;

/**
 * Welcomes the user to the event and offers to log in (shown by the event guide
 * when the event asks attendees to set up their profile). Arguments:
 * {@code event_thumb_url} and {@code name} of the event.
 */
public class LoginPromptFragment extends DialogFragment {

    public static final String TAG = LoginPromptFragment.class.getSimpleName();

    private LoginPromptViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoginPromptBinding binding = DataBindingUtil.inflate(inflater, R.layout.login_prompt, container, false);
        viewModel = new LoginPromptViewModel(getArguments() != null ? getArguments() : new Bundle());
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.onDestroy(viewModel.getEventGuideController(getActivity()));
        }
    }
}
