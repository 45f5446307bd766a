package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.LocalMessageHistoryUtils;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * The UI model for messaging.
 */

public class MessagingModel extends Model<List<Message>> {

    private final static String TAG = MessagingModel.class.getSimpleName();

    private MessageHistory history;

    private List<Message> messages;

    /**
     *
     * @param history a message history for the corresponding channel
     */
    public void setHistory(MessageHistory history) {
        // Don't override a loaded history with blank pub nub history
        if(history == null || this.history == null || history.getStartToken().getValue() != 0 || history.getEndToken().getValue() != 0) {
            this.history = history;
        }
    }

    /**
     * Loads the messages from the current history.
     */
    private void loadFromHistory() {
        // No history set
        if(history == null) {
            return;
        }

        messages = history.getMessages();
    }

    @Override
    public int getCount() {
        if(messages == null) {
            return 0;
        }

        return messages.size();
    }

    private boolean isDuplicate(Message m) {
        if(getCount() > 0) {
            Message lastMessage = messages.get(getCount()-1);
            if(lastMessage != null && lastMessage.equals(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a message to in-memory UI model. This is triggered either when the current user is
     * sending a message or another user is sending a message. Also adds it to the history to
     * be consistent with what's on screen
     * @param m a message to add to the model
     */
    public boolean  add(Message m) {
        if(messages == null || history == null || m == null || isDuplicate(m)) {
            return false;
        }

        // Add to the history and model
        history.add(m);
        messages.add(m);
        return true;
    }

    @Override
    public Message getItem(int position) {
        if(messages == null) {
            return null;
        }

        return messages.get(position);
    }

    @Override
    public void loadWithMore(boolean more) {
        // "More" does not currently apply.
        if(isLoading()) {
            return;
        }

        setState(ModelState.loading);

        loadFromHistory();

        setState(ModelState.loaded);
    }

    @Override
    public boolean isEmpty() {
        return messages == null || messages.size() == 0;
    }

    public MessageHistory getHistory() {
        return history;
    }

    /**
     * Forgets the history and its messages; the model has to be loaded again.
     */
    public void clear() {
        history = null;
        messages = null;
        setState(ModelState.needsReload);
    }

    /**
     * @param history a message history
     * @return true if the model already shows every message of the given history of its channel
     */
    public boolean has(MessageHistory history) {
        if(history == null || this.history == null || messages == null) {
            return false;
        }

        if(history.getChannel() != null && !history.getChannel().equals(this.history.getChannel())) {
            return false;
        }

        return messages.containsAll(history.getMessages());
    }

    /**
     * Marks the messages sent until the given time as read.
     * @param lastRead the time (in milliseconds) the user last saw the conversation
     */
    public void setLastRead(long lastRead) {
        if(messages == null) {
            return;
        }

        for(Message m : messages) {
            try {
                if(m.getSendDate() <= lastRead) {
                    m.setRead(true);
                }
            } catch (JSONException e) {
                CCLogger.warn(TAG, "setLastRead", "Unable to read send date of message = " + m);
            }
        }
    }

    /**
     * Finds the messages the user has not read yet: those not marked read that the history kept on the device (the
     * conversation as last seen) does not hold either.
     * @param receivedOnly true to leave out the messages the user sent
     * @return the unread messages, in the order of the conversation
     */
    public ArrayList<Message> findUnreadMessages(boolean receivedOnly) {
        ArrayList<Message> unreadMessages = new ArrayList<>();
        if(messages == null || history == null) {
            return unreadMessages;
        }

        MessageHistory seenHistory = LocalMessageHistoryUtils.loadLocalHistory(history.getChannel());
        List<Message> seenMessages = seenHistory != null ? seenHistory.getMessages() : Collections.<Message>emptyList();

        for(Message m : messages) {
            if(m.isRead() || seenMessages.contains(m)) {
                continue;
            }

            if(receivedOnly && m.getType() == Message.Type.SENT) {
                continue;
            }

            unreadMessages.add(m);
        }

        return unreadMessages;
    }
}
