/*
 * Binds rows of a notifications cursor into a RecyclerView list. Each row shows the message, a
 * relative or dated timestamp, an unread marker, and an action icon when the row carries a URL.
 * onBindViewHolder reads one row's state, URL, message and published time, then adjustRowPadding
 * reads the neighbouring rows to set vertical spacing, so the single cursor position is shared
 * state that each step moves. Rows with a URL keep it as the content view's tag and share one
 * lazily built click listener that opens web links or in-app links. swapCursor replaces the data
 * and redraws everything.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private Cursor cursor;
    private View.OnClickListener onClickListener;
    /**
     * Full and half row padding in pixels, read from app resources once when the adapter is built;
     * adjustRowPadding chooses between them.
     */
    private int padding = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding);
    private int paddingHalf = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding_half);

    public class ViewHolder extends RecyclerView.ViewHolder {
        View unreadIcon;
        TextView notificationContent;
        View actionIcon;
        TextView timestamps;
        View contentContainer;

        public ViewHolder(View view) {
            super(view);
            unreadIcon = view.findViewById(R.id.notification_unread_icon);
            notificationContent = view.findViewById(R.id.notification_content);
            actionIcon = view.findViewById(R.id.notification_action_icon);
            timestamps = view.findViewById(R.id.notification_timestamps);
            contentContainer = view.findViewById(R.id.content);
        }
    }

    public NotificationsAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public synchronized void onBindViewHolder(final ViewHolder viewHolder, int position) {
        cursor.moveToPosition(position);

        Notification.NotificationState notificationState = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        boolean unread = notificationState == Notification.NotificationState.UNREAD;
        final String url = cursor.getString(cursor.getColumnIndex("nx_url"));
        boolean hasUrl = !TextUtils.isEmpty(url);

        if (unread) {
            // unread
            viewHolder.itemView.setBackgroundResource(android.R.color.white);
            viewHolder.unreadIcon.setVisibility(View.VISIBLE);
            viewHolder.notificationContent.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // read
            viewHolder.itemView.setBackground(null);
            viewHolder.unreadIcon.setVisibility(View.INVISIBLE);
            viewHolder.notificationContent.setTypeface(Typeface.DEFAULT);
        }

        viewHolder.actionIcon.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);
        final View container = viewHolder.contentContainer;
        // A row without a URL is made unclickable, so a listener left on a recycled view from an
        // earlier URL row does not fire on a tap; the tag is still overwritten with this row's
        // value, empty or not.
        container.setClickable(hasUrl);
        if (hasUrl) {
            container.setOnClickListener(getOnClickListener());
        }
        container.setTag(url);

        viewHolder.notificationContent.setText(cursor.getString(cursor.getColumnIndex("message")));
        viewHolder.timestamps.setText(getTimestampText(cursor.getString(cursor.getColumnIndex("published_at"))));

        // Must stay last: it moves the cursor to the previous and next rows.
        adjustRowPadding(container, position, unread);
    }

    /**
     * Builds one listener on first use and returns that same instance afterwards. A click reads
     * the URL from the view's tag. http and https links go through buildIntentFromUrl, and a
     * NullIntentException is swallowed. Any other string is passed to
     * buildBaseActivityIntentFromNxUrl, and an ActivityNotFoundException is swallowed. Tags that
     * are not Strings, including null, do nothing.
     */
    public View.OnClickListener getOnClickListener() {
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof String) {
                        String url = (String) v.getTag();
                        Context context = v.getContext();
                        IntentBuilder intentBuilder = new IntentBuilder();

                        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                            try {
                                context.startActivity(intentBuilder.buildIntentFromUrl(context, url));
                            } catch (NullIntentException e) {
                                // Best attempt to crack an intent failed
                            }
                        } else {
                            try {
                                context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), url));
                            } catch (ActivityNotFoundException e) {
                                // couldn't find an Activity to handle the url given
                            }
                        }
                    }
                }
            };
        }
        return onClickListener;
    }

    /**
     * Gives full padding at the list's edges and where unread rows meet read ones. Example with
     * states UNREAD, UNREAD, READ: row 0 gets a full top and a half bottom. Row 1 gets a half top
     * and a full bottom, because the next row is READ. Row 2 gets a full top, because the previous
     * row is UNREAD, and a full bottom as the last row. A neighbour past either end stays UNKNOWN,
     * which matches neither check.
     */
    private void adjustRowPadding(View container, int position, boolean isRowUnread) {
        int verticalPadding = paddingHalf;
        Notification.NotificationState previousState = Notification.NotificationState.UNKNOWN;
        Notification.NotificationState nextState = Notification.NotificationState.UNKNOWN;

        // Previous cursor position
        if (position - 1 >= 0) {
            cursor.moveToPosition(position - 1);
            previousState = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }

        // Next cursor position
        if (position + 1 < cursor.getCount()) {
            cursor.moveToPosition(position + 1);
            nextState = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }

        // Adjust top padding if row is either:
        // 1. first row
        // 2. or read row, previous row is unread
        if (position == 0 || (!isRowUnread && previousState == Notification.NotificationState.UNREAD)) {
            verticalPadding = padding;
        }

        // Adjust bottom padding if row is either:
        // 1. last row
        // 2. or unread row, next row is read
        int bottomPadding = paddingHalf;
        if ((position == cursor.getCount() - 1) || (isRowUnread && nextState == Notification.NotificationState.READ)) {
            bottomPadding = padding;
        }

        container.setPadding(0, verticalPadding, 0, bottomPadding);
    }

    /**
     * Zero until a cursor is supplied, since the adapter can be built with null.
     */
    @Override
    public int getItemCount() {
        if (cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Replaces the cursor without closing the old one and rebinds every row; passing null empties
     * the list.
     */
    public void swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * Turns a UTC published time into a short age label. Below 60 elapsed seconds it gives the
     * few-seconds string. Below 3600 seconds the value is floored to minutes, so 125 s reads as 2
     * minutes. Below 86400 seconds it is floored to hours, so 7199 s reads as 1 hour. Anything
     * older is formatted as weekday, day and month in the default locale. Returns null when app
     * resources are unavailable.
     */
    protected String getTimestampText(String publishedAt) {
        Resources resources = ApplicationDelegate.getContext().getResources();
        if (resources == null) {
            return null;
        }
        String timeStamp;

        Date createDate = SyncDateHelper.getDate(publishedAt, DateFormatterConstants.UTC_TZ);
        long elapsed = DateUtility.getElapsedTimeInSecondsSinceCreation(createDate);

        if (elapsed < 60L) {
            timeStamp = resources.getString(R.string.notification_timestamps_few_seconds);
        } else if (elapsed < 3600L) {
            elapsed /= 60L;
            // The same count both selects the plural form and fills its placeholder.
            timeStamp = resources.getQuantityString(R.plurals.notification_timestamps_minute, (int) elapsed, (int) elapsed);
        } else if (elapsed < 86400L) {
            elapsed /= 3600L;
            timeStamp = resources.getQuantityString(R.plurals.notification_timestamps_hour, (int) elapsed, (int) elapsed);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
            timeStamp = dateFormat.format(createDate);
        }


        return timeStamp;
    }
}
