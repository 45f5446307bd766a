/*
 * Builds a scrolling page in code that shows the name of what the note is about, the note's text
 * and an Edit button. Each onResume reads the note again, so text changed in the editor appears on
 * return. getNote prefers the saved copy found by oid over the copy passed in the arguments. The
 * Edit button opens the notesEdit link for the item the note is about and hands the note over as
 * an extra.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;

/**
 * A note of the user (argument "compass_item_tag", or the note's "oid"): what it is about and its text, with a
 * button that opens it for editing
 */
public class MyNoteDetailFragment extends Fragment {

    private TextView contextView;
    private TextView textView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One padding value serves as the page margin and as the gap around the note's text.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_standard);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        contextView = new TextView(getContext());
        contextView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        content.addView(contextView);

        textView = new TextView(getContext());
        // Only vertical padding is used, to separate the text from the name above and the button
        // below.
        textView.setPadding(0, padding, 0, padding);
        content.addView(textView);

        Button edit = new Button(getContext());
        edit.setText(R.string.universal_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        // Wrap-content width keeps the button from stretching across the page, which is the
        // default width in a vertical LinearLayout.
        content.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(getContext());
        // The ScrollView holds the single column, so a long note scrolls instead of being cut off.
        scrollView.addView(content);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filled here rather than in onCreateView so that a note saved in the editor is shown when
        // the user returns.
        CompassItem note = getNote();
        if (note == null) {
            // With no arguments or no note, the views stay empty and the title is left unchanged.
            return;
        }
        String name = SocialSharingHandler.getSharedItemName(note.getEntityTableName(), note.getEntityRecordOid());
        contextView.setText(name);
        textView.setText(note.getMessage());
        // The activity is null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.my_notes_title);
        }
    }

    /**
     * @return the note as saved now (it may have been edited since this page opened)
     */
    private CompassItem getNote() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        Parcelable given = arguments.getParcelable("compass_item_tag");
        // The oid of a passed note wins over a separate "oid" argument.
        String oid = given instanceof CompassItem ? ((CompassItem) given).getOid() : arguments.getString("oid");
        CompassItem saved = oid != null ? SyncObject.findFirstByOid(CompassItem.class, oid) : null;
        // For example, a passed note with oid "n1" whose stored copy was edited returns the stored
        // copy. If no stored row is found, the passed copy is returned. If only "oid" was given
        // and nothing is stored, the result is null.
        return saved != null ? saved : (given instanceof CompassItem ? (CompassItem) given : null);
    }

    private void openEditor() {
        CompassItem note = getNote();
        // A missing note or a detached fragment leaves nothing to open.
        if (note == null || getActivity() == null) {
            return;
        }
        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://notesEdit");
        // The query names the item the note refers to, not the note's own oid.
        builder.appendQueryParameter("tableName", note.getEntityTableName());
        builder.appendQueryParameter("oid", note.getEntityRecordOid());

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), builder.toString());
        // The current note goes along with the intent, so the editor receives the latest saved
        // text.
        intent.putExtra("compass_item_tag", note);
        startActivity(intent);
    }
}
