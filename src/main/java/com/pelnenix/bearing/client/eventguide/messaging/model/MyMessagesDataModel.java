package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.content.Context;

import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link MyMessagesDataModel} contains the view data for each view in {@link com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel}.
 */
public class MyMessagesDataModel {
    private final static String TAG = MyMessagesDataModel.class.getSimpleName();

    private List<InboxItem> inboxItems = new ArrayList<>();
    private final List<MessageHistory> histories = Collections.synchronizedList(new ArrayList<MessageHistory>());

    public void clearData() {
        histories.clear();
        inboxItems.clear();
    }

    /**
     * Add a {@link MessageHistory} to the current set of messages. The first {@link Message} in the history will be used
     * to generate an {@link InboxItem} for the Inbox which will appear as one of the cards displayed on the My Messages page.
     *
     * @param history the history to add; ignored and logged when null
     */
    public void addHistory(MessageHistory history) {
        if (history != null) {
            histories.add(history);
        } else {
            CCLogger.error(TAG, "addHistory", "Unable to add undefined message history.");
        }
    }

    /**
     * Load the Inbox with the added message histories. The MessageHistory supports more data than what is displayed
     * in the Inbox cards. Only the first {@link Message} in each history is used to generate the Inbox, as this contains the most
     * recent message text and timestamp.
     */
    public void loadInboxItems() {
        synchronized (histories) {
            for (MessageHistory history : histories) {
                List<Message> messages = history.getMessages();
                if (!messages.isEmpty()) {
                    Message first = messages.get(0);
                    setMessageReadState(first);
                    InboxItem item = new InboxItem(first);
                    inboxItems.add(item);
                }
            }
        }
        Collections.sort(inboxItems);
    }

    /**
     * Add {@link MessageHistory} entries as they arrive and put an {@link InboxItem} for the first {@link Message} of
     * each into the sorted Inbox, replacing the history and item of a channel that is already shown.
     *
     * @param context the context the histories are shown in
     * @param newHistories the histories to add; null entries are ignored and logged
     * @return the number of inbox items inserted
     */
    public int insertHistory(Context context, MessageHistory[] newHistories) {
        int inserted = 0;
        if (newHistories == null) {
            return inserted;
        }

        for (MessageHistory history : newHistories) {
            if (history == null) {
                CCLogger.error(TAG, "insertHistory", "Unable to insert undefined message history.");
                continue;
            }

            synchronized (histories) {
                removeChannel(history.getChannel());
                histories.add(history);

                List<Message> messages = history.getMessages();
                if (!messages.isEmpty()) {
                    Message first = messages.get(0);
                    setMessageReadState(first);
                    inboxItems.add(new InboxItem(first));
                    inserted++;
                }
            }
        }

        if (inserted > 0) {
            synchronized (histories) {
                Collections.sort(inboxItems);
            }
        }
        return inserted;
    }

    private void removeChannel(String channel) {
        if (channel == null) {
            return;
        }

        for (Iterator<MessageHistory> it = histories.iterator(); it.hasNext(); ) {
            if (channel.equals(it.next().getChannel())) {
                it.remove();
            }
        }

        for (Iterator<InboxItem> it = inboxItems.iterator(); it.hasNext(); ) {
            if (channel.equals(it.next().getMessage().getChannel())) {
                it.remove();
            }
        }
    }

    /**
     * Return the {@link InboxItem}s generated from the {@link MessageHistory} entries. Each contains the latest message
     * for display in the Inbox, as well as user information required for displaying the avatar, name, and sending
     * new messages to a user.
     *
     * @return the sorted inbox items
     */
    public List<InboxItem> getInboxItems() {
        return inboxItems;
    }

    private void setMessageReadState(Message message) {
        try {
            MessageHistory inspectedHistory = new MessageHistory(message.getChannel());
            if (inspectedHistory.read()) {
                message.setRead(inspectedHistory.contains(message));
            }
        } catch (Exception e) {
            CCLogger.warn(TAG, "setMessageReadState",
                    "Unable to set message read status - " + e.getMessage());
        }
    }
}
