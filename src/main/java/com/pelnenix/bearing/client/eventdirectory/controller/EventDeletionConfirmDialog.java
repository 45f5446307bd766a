/*
 * Shows a yes/no confirmation dialog for deleting one event, which is passed in through the
 * fragment arguments. The host creates it with newInstance so onCreateDialog can read the event
 * back, then registers optional listeners. The OK button hands the stored event to the deletion
 * listener, and every dismissal notifies the dismiss listener.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LightWeightEvent;

public class EventDeletionConfirmDialog extends DialogFragment {
	public interface OnDeletedListener {
		void onEventDeleted(LightWeightEvent lightWeightEvent);
	}

	public interface OnDismissedListener {
		void onDialogDismissed();
	}

	public static final String TAG = EventDeletionConfirmDialog.class.getSimpleName();

	OnDeletedListener onDeletedListener;

	OnDismissedListener onDismissedListener;

	LightWeightEvent lightWeightEvent;

	public static EventDeletionConfirmDialog newInstance(LightWeightEvent lightWeightEvent) {

		EventDeletionConfirmDialog dialog = new EventDeletionConfirmDialog();
		Bundle bundle = new Bundle();
		// The key must match the one read in onCreateDialog; the arguments bundle is kept when the
		// fragment is recreated.
		bundle.putParcelable("lightWeightEvent",lightWeightEvent);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The event is reloaded from the arguments each time the dialog is built, so the OK
		// handler uses it.
		lightWeightEvent = getArguments().getParcelable("lightWeightEvent");
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(R.string.universal_ok, getOnClickListener());
		// With no listener, cancel only dismisses, so only the dismiss listener fires.
		dialogBuilder.setNegativeButton(R.string.universal_cancel, null);
		dialogBuilder.setTitle(R.string.universal_are_you_sure);
		dialogBuilder.setMessage(R.string.directory_event_deletion_dialog_message);
		return dialogBuilder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// This runs after OK as well as after cancel, because any button click dismisses the
		// dialog.
		if (onDismissedListener != null) {
			onDismissedListener.onDialogDismissed();
		}
	}

	public void setOnDismissedListener(OnDismissedListener onDismissedListener) {
		this.onDismissedListener = onDismissedListener;
	}

	public void setOnDeletedListener(OnDeletedListener onDeletedListener) {
		this.onDeletedListener = onDeletedListener;
	}

	private DialogInterface.OnClickListener getOnClickListener() {
		return (dialog, which) -> {
			// Without a deletion listener, OK just closes the dialog.
			if (onDeletedListener != null) {
				onDeletedListener.onEventDeleted(lightWeightEvent);
			}
		};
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
