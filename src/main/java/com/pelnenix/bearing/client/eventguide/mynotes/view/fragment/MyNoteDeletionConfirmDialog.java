/*
 * Asks the user to confirm deleting one note and deletes it on confirm. The note travels in the
 * fragment arguments, which lets it survive recreation. The deletion listener, however, is a plain
 * field, so the host must set it again after each recreation. If the listener is unset, the note
 * is still deleted but nobody is told.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.CompassItemKt;

public class MyNoteDeletionConfirmDialog extends DialogFragment {

    /**
     * The host uses this tag both to show the dialog and to find an instance that is already
     * showing.
     */
    public static final String TAG = MyNoteDeletionConfirmDialog.class.getSimpleName();

    // the note that is to be deleted
    private final static String MY_NOTE_COMPASS_ITEM = "myNoteCompassItem";

    private OnDeletedListener onDeletedListener;

    /**
     * Stores the note as a Parcelable argument rather than a field, since arguments are restored
     * when the system recreates the fragment.
     */
    public static MyNoteDeletionConfirmDialog newInstance(CompassItem compassItem) {
        MyNoteDeletionConfirmDialog myNoteDeletionConfirmDialog = new MyNoteDeletionConfirmDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(MY_NOTE_COMPASS_ITEM,compassItem);
        myNoteDeletionConfirmDialog.setArguments(bundle);
        return myNoteDeletionConfirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CompassItem noteToDelete = args.getParcelable(MY_NOTE_COMPASS_ITEM);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.universal_delete, getOnClickListener(noteToDelete));
        // A null listener on the cancel button simply dismisses the dialog.
        builder.setNegativeButton(R.string.universal_cancel, null);
        builder.setTitle(R.string.my_notes_delete_modal_header);
        builder.setMessage(R.string.my_notes_delete_modal_body);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setOnDeletedListener(OnDeletedListener listener) {
        onDeletedListener = listener;
    }

    private DialogInterface.OnClickListener getOnClickListener(final CompassItem note) {
        return (dialog, which) -> {
            // deleteWork is called before the listener is notified, so the host removes the row
            // only after the deletion has been started.
            CompassItemKt.deleteWork(note);

            if (onDeletedListener != null) {
                onDeletedListener.onMyNoteDeleted();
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

    /**
     * Package-private, so only classes in this package can listen for deletions.
     */
    interface OnDeletedListener {
        void onMyNoteDeleted();
    }
}
