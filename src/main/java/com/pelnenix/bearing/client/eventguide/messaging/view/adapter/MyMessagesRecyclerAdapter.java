/*
 * Fills the inbox list, one card per conversation, from a list that the caller hands over through
 * swapData. Each row shows an avatar and full name for a single participant, or comma-joined first
 * names for a group. It uses bold or normal type and a colour to mark unread or read messages,
 * plus a formatted send time. Tapping a row passes the other participants' ids to the view model
 * so it can open the send screen.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.messaging.model.InboxItem;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.util.InboxTimestampFormatter;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.RoundedLoadableImageView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class MyMessagesRecyclerAdapter extends RecyclerView.Adapter<MyMessagesRecyclerAdapter.ItemViewHolder> {

    private static final String TAG = MyMessagesRecyclerAdapter.class.getSimpleName();
    /**
     * Null until swapData is first called; getItemCount treats null as an empty list.
     */
    private List<InboxItem> data;
    private MyMessagesViewModel viewModel;

    public MyMessagesRecyclerAdapter(MyMessagesViewModel viewModel){
        this.viewModel = viewModel;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_inbox_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InboxItem item = data.get(position);
        holder.bindView(item);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * The list is used as given, not copied, and every row is rebound.
     */
    public void swapData(List<InboxItem> items) {
        data = items;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RoundedLoadableImageView avatarView;
        TextView attendeeView;
        TextView messageContentView;
        TextView dateView;
        /**
         * Set during bindView and read again by onClick for the tapped row.
         */
        Message message;

        ItemViewHolder(View v) {
            super(v);
            avatarView = (RoundedLoadableImageView) v.findViewById(R.id.list_item_async_image);
            attendeeView = (TextView) v.findViewById(R.id.messaging_author);
            messageContentView = (TextView) v.findViewById(R.id.message_content);
            dateView = (TextView) v.findViewById(R.id.message_date);
            v.setOnClickListener(this);
        }

        void bindView(InboxItem item){
            List<Attendee> attendees = item.getAttendees();
            if (attendees != null) {
                // A one-item list may still hold null, so each lookup checks the element first.
                if (attendees.size() == 1) {
                    // Single recipient
                    String avatarUrl = null;
                    if (attendees.get(0) != null) {
                        avatarUrl = attendees.get(0).getAvatarUrl();
                    }

                    ImageLoader.loadImage(avatarView, avatarUrl, new ImageLoader.Options() {{
                        fitCenter = true;
                        dontAnimate = true;
                        placeHolderId = R.drawable.default_avatar_round;
                    }});

                    String fullNameWithSuffix = null;
                    if (attendees.get(0) != null) {
                        fullNameWithSuffix = attendees.get(0).fullNameWithSuffix();
                    }
                    // Both a null name and an empty name fall back to the "name unavailable" text.
                    if (!TextUtils.isEmpty(fullNameWithSuffix)) {
                        attendeeView.setText(fullNameWithSuffix);
                    } else {
                        attendeeView.setText(ApplicationDelegate.getContext().getString(
                                R.string.messaging_errors_name_unavailable));
                    }
                } else if (!attendees.isEmpty()) {
                    // Group Chat
                    Iterator it = attendees.iterator();
                    StringBuilder recipients = new StringBuilder();
                    // Null attendees are skipped; an attendee without a first name adds the
                    // fallback text instead.
                    while (it.hasNext()) {
                        Attendee attendee = (Attendee) it.next();
                        if (attendee != null) {
                            if (attendee.getFirstName() != null) {
                                recipients.append(attendee.getFirstName() + ", ");
                            } else {
                                recipients.append(ApplicationDelegate.getContext().getString(
                                        R.string.messaging_errors_name_unavailable) + ", ");
                            }
                        }
                    }
                    // Example: "Ann, Bo, " (9 chars) becomes "Ann, Bo". If every attendee was null
                    // the builder is empty, so nothing is trimmed and the text is blank.
                    if (recipients.length() >= 2) {
                        recipients.setLength(recipients.length() - 2); //trim off last delimiter
                    }
                    attendeeView.setText(recipients.toString());
                }
            }

            // getMessage and the message getters may throw JSONException; it is logged, and any
            // view not yet set keeps its previous content.
            try {
                message = item.getMessage();
                // Read messages get normal type and the "old" colour; unread ones get bold type
                // and the "new" colour.
                if (message.isRead()) {
                    dateView.setTypeface(null, Typeface.NORMAL);
                    attendeeView.setTypeface(null, Typeface.NORMAL);
                    messageContentView.setTextColor(
                            ContextCompat.getColor(messageContentView.getContext(), R.color.cc_inbox_message_text_old));
                } else {
                    dateView.setTypeface(null, Typeface.BOLD);
                    attendeeView.setTypeface(null, Typeface.BOLD);
                    messageContentView.setTextColor(
                            ContextCompat.getColor(messageContentView.getContext(), R.color.cc_inbox_message_text_new));
                }
                messageContentView.setText(message.getText());
                
                // A formatter is built on every bind from the application context.
                InboxTimestampFormatter formatter = new InboxTimestampFormatter(ApplicationDelegate.getContext());
                dateView.setText(formatter.timestampForTime(message.getSendDate()));
            } catch (JSONException e) {
                CCLogger.error(TAG, "bindView", "Unable to bind view.", e);
            }

        }

        @Override
        public void onClick(View v) {
            // The signed-in user's oid is passed in so that the result lists the conversation's
            // other participants.
            List<String> oids = (message.getOtherOids(User.getInstance().getOid()));
            // Open the send message view with the other participants
            if (oids == null || oids.isEmpty()) return;
            viewModel.openSendMessageFragment(oids);
        }
    }
}
