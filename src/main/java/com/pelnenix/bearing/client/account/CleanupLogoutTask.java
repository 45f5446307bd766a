/*
 * Runs a logout in the background while showing a progress dialog. Before the work it locks screen
 * rotation, shows the dialog and regenerates the analytics session id. In the background it posts
 * a logout to the server when a token exists, then always clears local login state. Afterwards it
 * dismisses the dialog, notifies the delegate and unlocks rotation; the dialog is dismissed on
 * detach and shown again on reattach.
 */
package com.pelnenix.bearing.client.account;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import org.json.JSONObject;

public class CleanupLogoutTask extends CustomAsyncTask<Void, Void, Void> {

	private ThemedProgressDialogFragment progressDialogFragment;
	private CleanupLogoutTaskDelegate delegate;
	private FragmentActivity activity;

	public CleanupLogoutTask(FragmentActivity activity, CleanupLogoutTaskDelegate delegate) {
		super(activity);
		this.activity = activity;
		this.delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Disable screen rotation before showing progress dialog and performing logout tasks
		if (activity != null)
			ScreenLocker.disableScreenRotation(activity);

		// Before performing logout tasks immediately show progress dialog
		showProgressDialog();

		// Generate a new session id
		CCAnalyticsExtentions.regenerateSessionId(ApplicationDelegate.getContext());
	}

	@Override
	protected void onActivityDetached() {
		dismissProgressDialog();
	}

	@Override
	protected void onActivityAttached() {
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (activity == null)
			return;
		// A fragment is created whenever none exists, which includes every time after a dismissal.
		// It uses the APP style only when no event is selected.
		if (progressDialogFragment == null) {
			progressDialogFragment = new ThemedProgressDialogFragment();
			progressDialogFragment.setTitle(activity.getString(R.string.dialog_log_out));

			if (Event.getSelectedEvent() == null)
				progressDialogFragment.setStyle(ThemedProgressDialogFragment.Style.APP);
		}
		// Don't show the dialog on a finishing activity
		if (!activity.isFinishing())
			progressDialogFragment.show(activity.getSupportFragmentManager(), "themed_progress_dialog_fragment");
	}

	private void dismissProgressDialog() {
		if (progressDialogFragment != null) {
			// Allowing state loss keeps the dismiss from failing after the activity has saved its
			// state, as can happen on detach.
			progressDialogFragment.dismissAllowingStateLoss();
		}

		progressDialogFragment = null;
	}

		
	@Override
	protected Void doInBackground(Void... params) {
		// The server post is made only when a token exists, and it is awaited so that local
		// cleanup follows it. Local cleanup runs in either case.
		if (AuthenticationHelper.isAuthenticated()) {
			// Post to the server to log out the user
			AuthenticationHelper authHelper = new AuthenticationHelper();
			String logOutUrl = authHelper.buildLogOutUrl();
			CompassHttpClient.getInstance().post(logOutUrl, null, (JSONObject)null).waitForResponse();
		}
		AuthenticationHelper.cleanupLogout();
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dismissProgressDialog();
		if(delegate != null) {
			delegate.cleanupFinished();
		}
		if (activity != null)
			ScreenLocker.enableScreenRotation(activity);
	}
	
}
