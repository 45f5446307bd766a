/*
 * Feeds a list view with chat messages, choosing one of two row layouts for each message from its
 * type value and filling each row from the message and the message just above it. getView asks
 * getItemViewType for the type, inflates or reuses a row whose tagged holder matches it, and hands
 * the holder to loadView. loadView sets the text and timestamp and, for SENDER rows, the avatar
 * and name through configureSenderViewHolder. The model supplies the count and the items and may
 * be null until setModel is called; attendee details come from a map keyed by sender oid. The
 * context is held weakly, so each use checks it for null.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingModel;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class MessagingAdapter extends ADataSourceAdapter {
  private static String TAG = MessagingAdapter.class.getSimpleName();

  /**
   * These map a message type value to a row layout: SENT messages use the receiver layout and
   * RECEIVED messages use the sender layout.
   */
  private static final int RECEIVER = Message.Type.SENT.getVal();
  private static final int SENDER = Message.Type.RECEIVED.getVal();

  private MessagingModel model;
  private LayoutInflater inflater;
  private WeakReference<Context> contextRef;
  private Map<String, Bundle> attendeeInfo;

  public MessagingAdapter(Context context, Map<String, Bundle> attendeeInfo) {
    this.inflater = LayoutInflater.from(context);
    this.contextRef = new WeakReference<Context>(context);
    this.attendeeInfo = attendeeInfo;
  }

  /**
   * Replaces the data source and redraws; a null model makes getCount return 0 and isEmpty return
   * true.
   */
  public void setModel(MessagingModel model) {
    this.model = model;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return model == null ? 0 : model.getCount();
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return model == null ? null : model.getItem(position);
  }

  @Override
  public int getItemViewType(int position) {
    Message item = (Message) getItem(position);
    if (item != null) {
      return item.getType().getVal();
    }
    // An item that is missing falls back to the SENDER layout.
    return SENDER;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);

    MessageViewHolder holder;
    // A recycled row is reused only when its holder was built for the same view type; otherwise a
    // fresh row is inflated, because the two layouts hold different child views.
    if (convertView == null || ((MessageViewHolder) convertView.getTag()).getViewType() != viewType) {
      if (viewType == SENDER) {
        convertView = inflater.inflate(R.layout.list_item_message_sender, parent, false);
        holder = new SenderViewHolder();
      } else {
        convertView = inflater.inflate(R.layout.list_item_message_receiver, parent, false);
        holder = new ReceiverViewHolder();
      }

      // bind runs before setTag so the stored holder already points at the row's child views.
      holder.bind(convertView);
      convertView.setTag(holder);
    } else {
      holder = (MessageViewHolder) convertView.getTag();
    }

    Object item = getItem(position);
    if (item instanceof Message) {
      loadView(holder, (Message) item, position);
    }

    return convertView;
  }

  private void loadView(MessageViewHolder holder, Message message, int position) {
    if (holder == null || message == null) {
      CCLogger.log(TAG, "loadView", "Unable to load view, holder = " + holder + ", message = " + message);
      return;
    }

    Message previous = null;
    try {
      // The item above is needed to decide whether the timestamp and the sender name repeat.
      if (position > 0) {
        if (getItem(position - 1) instanceof Message) {
          previous = (Message) getItem(position - 1);
        }
      }

      holder.messageText.setText(message.getText());
      // allow text selection for copy and paste on click
      holder.messageText.setTextIsSelectable(true);
      long messageDate = message.getSendDate();
      Date sendDate = new Date(messageDate);
      String timestamp = DateUtility.MESSAGE_DATE_FORMATTER.format(sendDate);
      holder.timestampText.setText(timestamp);

      //Don't show the timestamp on consecutive messages within thirty minutes of each other
      if (previous != null && messageDate - previous.getSendDate() < TimeUnit.MINUTES.toMillis(30)) {
        // For example, a previous message at 10:00 and this one at 10:20 are 20 minutes apart,
        // under 30, so the timestamp is hidden; at 10:45 it would show.
        holder.timestampText.setVisibility(View.GONE);
      } else {
        holder.timestampText.setVisibility(View.VISIBLE);
      }

      if (holder instanceof SenderViewHolder) {
        configureSenderViewHolder((SenderViewHolder) holder, message, previous, position);
      }
    } catch (JSONException e) {
      // The message accessors can throw JSONException; the row is then blanked rather than left
      // showing a recycled message's text.
      CCLogger.error(TAG, "loadView", "", e);
      holder.messageText.setText("");
      holder.timestampText.setText("");
    }
  }

  private void configureSenderViewHolder(SenderViewHolder holder, Message message, Message previous, int position)
              throws JSONException {

    String senderId = message.getSenderOid();
    // Attendee details are looked up by sender oid; a sender with no entry gets the default avatar
    // and no name.
    Bundle attendeeData = attendeeInfo.get(senderId);

    if (attendeeData != null) {
      String avatarUrl = attendeeData.getString("attendee_avatar_image_url");
      if (avatarUrl != null) {
        ImageLoader.loadImage(holder.avatar, avatarUrl);
      }

      // Sender names are shown only while the group_chat feature is enabled; otherwise they are
      // hidden.
      if (ApplicationSettings.isFeatureEnabled("group_chat")) {
        String senderName = attendeeData.getString("attendee_full_name");
        // A missing name falls back to a localized placeholder; if the context has been collected,
        // the name stays null.
        if (senderName == null) {
          Context context = contextRef.get();
          if (context != null) {
            senderName = context.getString(R.string.messaging_errors_name_unavailable);
          }
        }
        holder.senderName.setText(senderName);

        //Don't show the name on consecutive messages from the same sender
        if (previous != null) {
          // The name is hidden only when the row above is also a SENDER row from the same sender
          // oid, so a run of messages from one person shows the name once, at its top.
          int viewTypeOfLastItem = getItemViewType(position - 1);
          if (viewTypeOfLastItem == SENDER && previous.getSenderOid().equals(message.getSenderOid())) {
            holder.senderName.setVisibility(View.GONE);
          } else {
            holder.senderName.setVisibility(View.VISIBLE);
          }
        }
      } else {
        holder.senderName.setVisibility(View.GONE);
      }
    } else {
      Context context = contextRef.get();
      if (context != null) {
        holder.avatar.setImageDrawable(context.getDrawable(R.drawable.default_avatar_round));
      }
      holder.senderName.setText("");
      holder.senderName.setVisibility(View.GONE);
    }
  }

  @Override
  public int getViewTypeCount() {
    return super.getViewTypeCount() + 1;
  }

  @Override
  public boolean isEmpty() {
    return model == null || model.getCount() == 0;
  }

  /**
   * Holds the child views that both layouts share, plus the view type it was built for, which
   * getView compares before reusing a row; the padding sizes are read once for each holder.
   */
  abstract class MessageViewHolder {

    StyledTextView timestampText;
    StyledTextView messageText;

    int viewType;
    int large;
    int small;

    MessageViewHolder(int viewType) {
      this.viewType = viewType;
      large = convertDpToPixels(R.dimen.padding_message_large);
      small = convertDpToPixels(R.dimen.padding_message_small);
    }

    void bind(View v) {
      messageText = (StyledTextView) v.findViewById(R.id.message);
      timestampText = (StyledTextView) v.findViewById(R.id.timestamp);
    }

    int getViewType() {
      return viewType;
    }

    /**
     * Reads a dimension resource as whole pixels and returns -1 if the context has already been
     * collected.
     */
    protected int convertDpToPixels(int resId) {
      int pixels = -1;
      Context context = contextRef.get();
      if (context != null) {
        pixels = context.getResources().getDimensionPixelSize(resId);
      }
      return pixels;
    }
  }

  class ReceiverViewHolder extends MessageViewHolder {

    ReceiverViewHolder() {
      super(RECEIVER);
    }

    @Override
    void bind(View v) {
      super.bind(v);
      messageText.setBackgroundResource(R.drawable.blue);
      // Blue bubble with the larger padding on the right; SenderViewHolder mirrors this with the
      // larger padding on the left.
      messageText.setPadding(small, small, large, small);
    }
  }

  class SenderViewHolder extends MessageViewHolder {
    RoundedLoadableImageView avatar;
    StyledTextView senderName;

    SenderViewHolder() {
      super(SENDER);
    }

    @Override
    void bind(View v) {
      super.bind(v);
      messageText.setBackgroundResource(R.drawable.grey);
      messageText.setPadding(large, small, small, small);

      avatar = (RoundedLoadableImageView) v.findViewById(R.id.sender_thumbnail);
      senderName = (StyledTextView) v.findViewById(R.id.message_sender_name);

      // The placeholder stays until configureSenderViewHolder loads an avatar image or sets the
      // default drawable.
      Context context = contextRef.get();
      if (context != null) {
        Drawable drawablePlaceholder = context.getDrawable(R.drawable.default_avatar_round);
        avatar.setImageDrawable(drawablePlaceholder);
      }
    }
  }
}
