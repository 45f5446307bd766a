/*
 * Lays out a vertical column in code, with a multi-line editor that grows over a save button, and
 * titles the screen from the "title" argument or a default. The note is the parcelable argument if
 * one is given; otherwise it is built from the "tableName" and "oid" arguments. Saving runs on the
 * thread pool executor. It deletes, creates or updates the note locally and through the hub
 * handler, then closes the screen with a back press.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

/**
 * Writes the user's note on an item (argument "compass_item_tag", a new note when it has no oid yet): saving it
 * keeps it on the device and sends it to the server; an emptied note is deleted
 */
public class EditNotesFragment extends Fragment {

    private EditText editText;
    private CompassItem note;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        Parcelable given = arguments != null ? arguments.getParcelable("compass_item_tag") : null;
        // A missing argument, or one that is not a CompassItem, falls back to the factory, which
        // may then receive null for either key.
        note = given instanceof CompassItem ? (CompassItem) given
                : CompassItem.NoteFactory.getNoteWithTableNameAndEntityOid(
                        arguments != null ? arguments.getString("tableName") : null,
                        arguments != null ? arguments.getString("oid") : null);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_standard);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        editText = new EditText(getContext());
        editText.setId(android.R.id.edit);
        editText.setMinLines(5);
        editText.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        // The id set above lets the editor restore its own typed text on recreation, so the stored
        // message is only filled in on a first creation.
        if (savedInstanceState == null) {
            editText.setText(note.getMessage());
        }
        // A height of 0 with weight 1 lets the editor take all the height left above the button.
        content.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button save = new Button(getContext());
        save.setText(R.string.universal_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only note count as empty, which deletes it.
                saveNote(editText.getText().toString().trim());
            }
        });
        content.addView(save);

        if (getActivity() != null) {
            String title = arguments != null ? arguments.getString("title") : null;
            getActivity().setTitle(TextUtils.isEmpty(title) ? getString(R.string.my_notes_title) : title);
        }
        return content;
    }

    private void saveNote(final String message) {
        // The task works on this local copy of the field.
        final CompassItem item = note;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                CompassHubHandler hubHandler = new CompassHubHandler();
                String notesUrl = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_NOTES_URL).toString();
                // An empty oid means the server has never stored the note, so there is nothing
                // remote to delete or update.
                boolean isNew = TextUtils.isEmpty(item.getOid());
                if (TextUtils.isEmpty(message)) {
                    // An emptied new note needs no work; the screen just closes.
                    if (!isNew) {
                        hubHandler.doDelete(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_NOTES_URL)
                                .appendEncodedPath(item.getOid()).toString(), item);
                        item.delete();
                    }
                    return null;
                }
                // The status, share type and updater are set before save() so the local record
                // carries them with the message.
                item.setMessage(message);
                item.setShareType(CompassItem.ShareType.NOTE);
                item.setStatus(isNew ? CompassItem.Status.added : CompassItem.Status.updated);
                item.setUpdatedBy("C");
                item.save();
                // A new note is posted to the notes url; an existing one is updated at that url
                // with its oid appended.
                if (isNew) {
                    hubHandler.doCreate(notesUrl, item);
                } else {
                    hubHandler.doUpdate(new CompassUriBuilder(CompassUriBuilder.UrlType.V3_NOTES_URL)
                            .appendEncodedPath(item.getOid()).toString(), item, null, true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The screen may have left its activity while the task ran, so closing is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
