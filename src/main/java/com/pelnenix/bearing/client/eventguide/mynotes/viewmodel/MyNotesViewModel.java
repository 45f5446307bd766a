/*
 * Sits between the notes screen and MyNotesRecyclerAdapter. swapData pushes loaded notes into the
 * adapter, updateEmptyView sets the empty state from the adapter's contents, and the share and
 * export methods read the adapter's data and count. The empty views are found through
 * setEmptyListViewHolder; until that runs, updateEmptyView does nothing. Login taps are forwarded
 * to the IMyNotesAction listener, which may be null.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.view.activity.MyNotesActivity;
import com.pelnenix.bearing.client.eventguide.mynotes.view.adapter.MyNotesRecyclerAdapter;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.List;

/**
 * The notes list: its adapter, its empty state (or login prompt), the export of the notes by e-mail and its metrics
 */
public class MyNotesViewModel {

    private final MyNotesRecyclerAdapter adapter;
    private final IMyNotesAction actionListener;
    private View emptyView;
    private EmptyListViewHolder emptyListViewHolder;

    public MyNotesViewModel(MyNotesRecyclerAdapter adapter, IMyNotesAction actionListener) {
        this.adapter = adapter;
        this.actionListener = actionListener;
    }

    public MyNotesRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The empty state is not refreshed here; updateEmptyView has to run after a swap for it to
     * follow the new data.
     */
    public void swapData(List<MyNote> data) {
        adapter.swapData(data);
    }

    /**
     * Finds the empty state views in the list's view
     */
    public void setEmptyListViewHolder(View view) {
        // Looks up the standard android.R.id.empty view inside the given layout.
        emptyView = view.findViewById(android.R.id.empty);
        emptyListViewHolder = new EmptyListViewHolder(view);
        // Applied at once, so the empty state is correct as soon as the views are known.
        updateEmptyView();
    }

    /**
     * Shows the empty state when there are no notes: a login prompt when logged out
     */
    public void updateEmptyView() {
        if (emptyView == null || emptyListViewHolder == null) {
            return;
        }
        // When there are notes, the empty view is hidden and the list shows alone.
        if (!adapter.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        Context context = emptyView.getContext();
        emptyView.setVisibility(View.VISIBLE);
        // Reset first because the same holder is reused, so a login button from a logged-out pass
        // does not linger after the user logs in.
        emptyListViewHolder.hideAllElements();
        emptyListViewHolder.setIconDrawableRes(R.drawable.ic_my_notes);
        // A logged-in user gets a title and a description without a button; a logged-out user gets
        // a prompt and a login button instead.
        if (AuthenticationHelper.isAuthenticated()) {
            emptyListViewHolder.setTitleText(context.getString(R.string.my_notes_empty_header));
            emptyListViewHolder.setDescriptionText(context.getString(R.string.my_notes_empty_body));
        } else {
            emptyListViewHolder.setDescriptionText(context.getString(R.string.my_notes_log_in_prompt));
            emptyListViewHolder.setActionButtonText(context.getString(R.string.universal_login_action));
            emptyListViewHolder.setActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.login();
                    }
                }
            });
        }
    }

    public void logMyNotesMetrics(String title, Bundle arguments) {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, title);
        // Logs a list page view whose title is passed in by the caller, along with the screen's
        // arguments.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, arguments, parameterMap);
    }

    public void logNotesExportMetrics() {
        // The count reported is the number of rows in the adapter at the time of the call.
        AnalyticsEngine.logNoteExport(adapter.getItemCount());
    }

    /**
     * Sends the notes by e-mail (or any app that takes text): each note under the name of what it is about
     */
    public void shareNotesByEmail(MyNotesActivity activity) {
        List<MyNote> notes = adapter.getData();
        // Nothing is sent when there is no activity or no notes, so no empty chooser opens.
        if (activity == null || notes == null || notes.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (MyNote note : notes) {
            // For example, notes ("Keynote", "Bring slides") and ("", "Call back") give
            // "Keynote\nBring slides\n\nCall back": a blank line between notes, and a name line
            // only when the name is not empty.
            if (body.length() > 0) {
                body.append("\n\n");
            }
            if (!TextUtils.isEmpty(note.getName())) {
                body.append(note.getName()).append('\n');
            }
            body.append(note.getCompassItem().getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.my_notes_title));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The chooser lets the user pick any app that accepts plain text, not only e-mail.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.card_notes_export_button)));
    }
}
