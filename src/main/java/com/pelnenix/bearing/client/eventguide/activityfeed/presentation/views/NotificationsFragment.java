/*
 * Shows the selected event's notifications, newest first, by feeding a CursorLoader into
 * NotificationsAdapter, with an empty-state view when there are none. Each non-empty load records
 * the newest published time. When the fragment pauses while visible, and not for a configuration
 * change, markAsRead marks every notification up to that time as read on a background thread. It
 * then signals the list URI so observers can reload with the new states.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;

public class NotificationsFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created with no cursor in onCreateView; each finished load supplies the cursor.
     */
    NotificationsAdapter adapter;

    /**
     * Newest published_at from the latest non-empty load. Empty means nothing has loaded yet, and
     * markAsRead then does nothing.
     */
    String lastPublishedAt = "";

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "notifications").build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new NotificationsAdapter(null);
        getRecyclerView().setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EmptyListViewHolder holder = new EmptyListViewHolder(view);
        holder.setIconDrawableRes(R.drawable.icon_notifications);
        holder.setTitleText(getResources().getString(R.string.activity_feed_notifications_empty_set_title));
        holder.setDescriptionText(getResources().getString(R.string.activity_feed_notifications_empty_set_body));
        holder.actionButton.setVisibility(View.GONE);

        // Starts the loader or reconnects to an existing one; results arrive in onLoadFinished.
        getLoaderManager().initLoader(R.id.cc_notifications_list_loader, null, this);
    }

    public void markAsRead() {
        if (!TextUtils.isEmpty(lastPublishedAt)) {
            // params[0] is the cutoff time and params[1] the list URI as a string. Both are
            // captured on the main thread when the task is executed.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    Uri.Builder builder = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "notifications");

                    ContentValues values = new ContentValues();
                    values.put("notification_state", Notification.NotificationState.READ.getPersistedValue());

                    // mark everything published up to the newest loaded notification as read
                    ApplicationDelegate.getContext().getContentResolver().update(
                            builder.build(),
                            values,
                            "published_at <= ?",
                            new String[]{params[0]}
                    );

                    // Signals a change on the list URI so observers of it, such as the loader's
                    // cursor, can requery and show the rows as read.
                    ApplicationDelegate.getContext().getContentResolver().notifyChange(Uri.parse(params[1]), null);

                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastPublishedAt, getListUri().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getString(R.string.activity_feed_notifications_title));
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), parameterMap);

    }

    @Override
    public void onPause() {
        // Skipped during configuration-change recreation and while the fragment is not visible, so
        // rows are marked read only when a shown list is left.
        if (!getActivity().isChangingConfigurations() && isVisible()) {
            markAsRead();
        }
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Descending order puts the newest notification in row 0, which onLoadFinished relies on
        // to read the cutoff time.
        String sortOrder = String.format("%s DESC", "published_at");
        return new CursorLoader(getContext(), getListUri(), null, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            // A null or empty result leaves the previous cutoff in place.
            data.moveToFirst();
            lastPublishedAt = data.getString(data.getColumnIndex("published_at"));
        }

        if (adapter != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // no op
    }

    @Override
    protected int getContentId() {
        // Layout that RecyclerFragment inflates as this screen's content.
        return R.layout.notification_layout;
    }
}
