/*
 * Binds the single row of a session page from a SessionDetailMainSection into a ViewHolder whose
 * views are looked up once, when the holder is built. bindViewHolder fills each field, hiding any
 * view whose text is empty, then wires up the button bar. Taps on the rating and on buttons 1 to 4
 * go through buttonClicked to the callback the data carries. The note button instead gets a
 * SessionNoteButtonListener built with this binder. Link and webcast taps start activities through
 * the fragment, and only while it is added.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.StyledRatingBar;
import com.pelnenix.view.glide.TintableTarget;

/**
 * The top of a session's detail page: image, name, time, location, parent session, track, code, webcast and
 * capacity, the user's rating (a tap rates: 5), then the button bar (note 0, reminder 1, schedule 2, bookmark 3,
 * photo 4; the index is passed to the data's {@link SessionDetailMainCallback}).
 */
public class SessionMainSectionDataBinder extends RecyclerViewDataBinder<SessionMainSectionDataBinder.ViewHolder> {

    private static final String TAG = SessionMainSectionDataBinder.class.getSimpleName();

    /**
     * Used only to start activities, and checked with isAdded before each start.
     */
    private final Fragment fragment;
    /**
     * May be null, and then bindViewHolder leaves the holder as it was inflated.
     */
    final SessionDetailMainSection data;

    public SessionMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, Fragment fragment, SessionDetailMainSection mainSection) {
        super(dataBindAdapter);
        this.fragment = fragment;
        this.data = mainSection;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_main_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getImageUrl())) {
            try {
                // The view is made visible before loading, so if the load throws
                // IllegalArgumentException, which is logged, the image area stays visible.
                holder.mainImage.setVisibility(View.VISIBLE);
                // The options are set in an instance initializer of an anonymous Options subclass;
                // the target tints with the medium grey colour.
                ImageLoader.loadImage(new TintableTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey), data.getImageUrl(), new ImageLoader.Options() {
                    {
                        fitCenter = true;
                        crossFade = true;
                    }
                });
            } catch (IllegalArgumentException ex) {
                CCLogger.warn(TAG, "bindViewHolder: " + ex.getMessage());
            }
        } else {
            holder.mainImage.setVisibility(View.GONE);
        }

        setupTextView(holder.name, data.getSessionName());
        setupTextView(holder.time, data.getTime());
        setupTextView(holder.code, data.getCodeName());

        setupTextView(holder.track, data.getTrackName());
        // parseColor needs a leading '#', so "FF0000" becomes "#FF0000" and "#FF0000" passes
        // unchanged. An unparseable value is logged and the text keeps its previous colour.
        if (!TextUtils.isEmpty(data.getTrackColor())) {
            try {
                holder.track.setTextColor(Color.parseColor(data.getTrackColor().startsWith("#") ? data.getTrackColor() : "#" + data.getTrackColor()));
            } catch (IllegalArgumentException ex) {
                CCLogger.warn(TAG, "bindViewHolder: track color " + data.getTrackColor());
            }
        }

        // Location and parent become links only when their oid is present. The map url gets a null
        // table name and the parent url the "activities" table.
        setupLinkView(holder.location, data.getLocationName(), TextUtils.isEmpty(data.getLocationOid()) ? null
                : NavigatorUrl.detailMapUrlWithTableNameAndOid(null, data.getLocationOid()));
        setupLinkView(holder.parent, data.getParentName(), TextUtils.isEmpty(data.getParentOid()) ? null
                : NavigatorUrl.detailUrlWithTableNameAndOid("activities", data.getParentOid()));
        setupWebcast(holder.webcast);
        setupCapacity(holder.capacity);
        Event event = Event.getSelectedEvent();
        // The rating bar shows only when an event is selected and rating is enabled for it, though
        // the value is set either way.
        holder.rating.setVisibility(event != null && event.isRatingEnabled() ? View.VISIBLE : View.GONE);
        holder.rating.setRating(data.getRating());
        // Returning true consumes every touch, so the bar never changes its own stars. Only
        // ACTION_UP reports index 5, once per tap.
        holder.rating.setOnTouchListener((v, motion) -> {
            if (motion.getAction() == MotionEvent.ACTION_UP) {
                buttonClicked(5);
            }
            return true;
        });

        setupButtonBar(holder);
    }

    private void setupTextView(TextView textView, String text) {
        // TextUtils.isEmpty treats null and "" alike, and both hide the view.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text; a tap opens the nx:// url (when there is one).
     */
    private void setupLinkView(TextView textView, String text, final String nxUrl) {
        setupTextView(textView, text);
        // setOnClickListener(null) does not make the view unclickable, so clickable is reset too.
        // A view bound earlier with a link would otherwise keep reacting.
        if (TextUtils.isEmpty(nxUrl)) {
            textView.setOnClickListener(null);
            textView.setClickable(false);
            return;
        }
        textView.setOnClickListener(v -> {
            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl);
            // When the nx url gives no intent, the tap does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        });
    }

    private void setupWebcast(TextView webcast) {
        final String url = data.getWebcastUrl();
        if (TextUtils.isEmpty(url)) {
            webcast.setVisibility(View.GONE);
            return;
        }
        // The title falls back to the url, and a code goes on a second line, so the title
        // "Keynote" with the code "1234" shows "Keynote\n1234".
        String text = TextUtils.isEmpty(data.getWebcastTitle()) ? url : data.getWebcastTitle();
        if (!TextUtils.isEmpty(data.getWebcastCode())) {
            text = text + "\n" + data.getWebcastCode();
        }
        setupTextView(webcast, text);
        webcast.setOnClickListener(v -> {
            // The tap is logged before the url is opened with ACTION_VIEW through the guarded
            // startActivity below.
            AnalyticsEngine.logWebcastMetrics(TrackedParameterContext.ACTION_CONTEXT_DETAIL, url, data.getOid());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
    }

    /**
     * Capacity status (see Session.getCapacityStatus): 1 full, 2 spot reserved, 3 limited, 4 reservation pending.
     */
    private void setupCapacity(TextView capacity) {
        int text;
        switch (data.getCapacityStatus()) {
            case 1:
                text = R.string.session_capacity_full;
                break;
            case 2:
                text = R.string.session_capacity_spot_reserved;
                break;
            case 3:
                text = R.string.session_capacity_add_to_reserve;
                break;
            case 4:
                text = R.string.session_capacity_reservation_pending;
                break;
            // Any other status, for example 0, hides the capacity line.
            default:
                capacity.setVisibility(View.GONE);
                return;
        }
        capacity.setVisibility(View.VISIBLE);
        capacity.setText(text);
    }

    private void setupButtonBar(ViewHolder holder) {
        // Read once per bind; this flag decides whether the note, bookmark and photo buttons are
        // shown.
        boolean myStuffEnabled = new OpenedEvent().isMyStuffEnabled();

        holder.noteButton.setVisibility(myStuffEnabled ? View.VISIBLE : View.GONE);
        holder.noteButton.setCheckedState(false);
        DetailButtonUtil.setDetailButtonText(holder.noteButton, DetailButtonUtil.DetailButtonType.NOTE);
        holder.noteButton.setOnClickListener(new SessionNoteButtonListener(this));

        // The reminder button is always shown, and only it, schedule and bookmark take a checked
        // state from the data. Note and photo are always unchecked.
        holder.reminderButton.setCheckedState(data.hasReminder());
        DetailButtonUtil.setDetailButtonText(holder.reminderButton, DetailButtonUtil.DetailButtonType.REMINDER);
        holder.reminderButton.setOnClickListener(v -> buttonClicked(1));

        AvailableAction scheduleAction = data.getAvailableScheduleAction();
        // Schedule is shown only for the add or remove actions, and is checked when the action is
        // remove, meaning the session is already scheduled. Whether it is enabled is decided
        // separately.
        boolean canSchedule = scheduleAction == AvailableAction.ADD_TO_SCHEDULE || scheduleAction == AvailableAction.REMOVE_FROM_SCHEDULE;
        holder.scheduleButton.setVisibility(canSchedule ? View.VISIBLE : View.GONE);
        holder.scheduleButton.setCheckedState(scheduleAction == AvailableAction.REMOVE_FROM_SCHEDULE);
        holder.scheduleButton.setEnabled(data.isScheduleButtonEnabled());
        DetailButtonUtil.setDetailButtonText(holder.scheduleButton, DetailButtonUtil.DetailButtonType.ADD_SESSION);
        holder.scheduleButton.setOnClickListener(v -> buttonClicked(2));

        holder.bookmarkButton.setVisibility(myStuffEnabled ? View.VISIBLE : View.GONE);
        holder.bookmarkButton.setCheckedState(data.isBookmarked());
        DetailButtonUtil.setDetailButtonText(holder.bookmarkButton, DetailButtonUtil.DetailButtonType.BOOKMARK);
        holder.bookmarkButton.setOnClickListener(v -> buttonClicked(3));

        holder.photoButton.setVisibility(myStuffEnabled ? View.VISIBLE : View.GONE);
        holder.photoButton.setCheckedState(false);
        DetailButtonUtil.setDetailButtonText(holder.photoButton, DetailButtonUtil.DetailButtonType.PHOTO);
        holder.photoButton.setOnClickListener(v -> buttonClicked(4));
    }

    private void buttonClicked(int index) {
        // The callback is read from the data at tap time; when it is null the tap is ignored.
        SessionDetailMainCallback callback = data.getSessionDetailMainCallback();
        if (callback != null) {
            callback.bottomButtonClicked(index);
        }
    }

    private void startActivity(Intent intent) {
        // Fragment.startActivity throws when the fragment is not attached, so a null or detached
        // fragment starts nothing.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            CCLogger.warn(TAG, "startActivity: " + ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // The binder always supplies exactly one row, the main section.
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        PendingImageLayout mainImage;
        TextView name;
        TextView time;
        TextView location;
        TextView parent;
        TextView track;
        TextView code;
        TextView webcast;
        TextView capacity;
        StyledRatingBar rating;

        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton reminderButton;
        StyledCustomToggleButton scheduleButton;
        StyledCustomToggleButton bookmarkButton;
        StyledCustomToggleButton photoButton;

        public ViewHolder(View itemView) {
            super(itemView);

            mainImage = itemView.findViewById(R.id.view_session_detail_main_image);
            name = itemView.findViewById(R.id.view_session_detail_main_title);
            time = itemView.findViewById(R.id.view_session_detail_main_time);
            location = itemView.findViewById(R.id.view_session_detail_main_location);
            parent = itemView.findViewById(R.id.view_session_detail_main_parent);
            track = itemView.findViewById(R.id.view_session_detail_main_track);
            code = itemView.findViewById(R.id.view_session_detail_main_code);
            webcast = itemView.findViewById(R.id.view_session_detail_main_webcast);
            capacity = itemView.findViewById(R.id.view_session_detail_main_capacity);
            rating = itemView.findViewById(R.id.view_session_detail_main_ratingbar);

            // The layout must contain every id looked up here, or the field is null and binding
            // that view throws.
            noteButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            reminderButton = itemView.findViewById(R.id.view_session_detail_buttonbar_reminder);
            scheduleButton = itemView.findViewById(R.id.view_session_detail_buttonbar_schedule);
            bookmarkButton = itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
            photoButton = itemView.findViewById(R.id.view_session_detail_buttonbar_photo);
        }
    }
}
