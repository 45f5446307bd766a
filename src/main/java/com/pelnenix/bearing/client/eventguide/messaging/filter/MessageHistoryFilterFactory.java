package com.pelnenix.bearing.client.eventguide.messaging.filter;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.util.CCLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * An abstract factory for instances of {@link MessageHistoryFilter}
 */
public abstract class MessageHistoryFilterFactory {

    private final static String TAG = MessageHistoryFilterFactory.class.getSimpleName();

    /**
     * Build a message history filter which makes sure full history is pulled through until
     * all pending messages are retrieved.
     * @param messagingChannel
     * @return a {@link PendingMessagesHistoryFilter} starting at the end token of the existing
     *         {@link MessageHistory} for the corresponding channel, or at -1 if there is none
     */
    protected static MessageHistoryFilter buildPendingHistoryFilter(MessagingChannel messagingChannel) {
        MessageHistory messageHistory = new MessageHistory(messagingChannel.getName());
        try {
            if(messageHistory.read()) {
                messageHistory.getStartToken();
                MessageHistory.TimeToken endToken = messageHistory.getEndToken();
                if(endToken != null) {
                    return new PendingMessagesHistoryFilter(messagingChannel.getName(), endToken.getValue());
                }
            }
        } catch(FileNotFoundException fileNotFoundException) {
            // Allow history exceptions to fall through
        } catch(InvalidKeyException | IllegalArgumentException | NoSuchAlgorithmException | NoSuchPaddingException | IOException e) {
            CCLogger.error(TAG, "buildPendingHistoryFilter", "Failed to generate message history filter", e);
        }
        return new PendingMessagesHistoryFilter(messagingChannel.getName(), -1);
    }

    /**
     * Builds the last message history filter.
     * @param messagingChannel
     * @return a {@link MessageHistoryFilter} which grabs only the last item from the message history
     */
    protected static MessageHistoryFilter buildLastMessageHistoryFilter(MessagingChannel messagingChannel) {
        return new LastMessageHistoryFilter(messagingChannel.getName(), 1);
    }

    /**
     * Builds the full message history filter.
     * @param messagingChannel
     * @return a {@link MessageHistoryFilter} which grabs all available history
     */
    protected static MessageHistoryFilter buildFullMessageHistoryFilter(MessagingChannel messagingChannel) {
        return new MessageHistoryFilter.FullMessageHistoryFilter(messagingChannel.getName());
    }

    /**
     * Creates a MessageHistoryFilter for the given channel
     * @param type the filter type
     * @return the MessageHistoryFilter
     */
    public static MessageHistoryFilter filterFromType(MessagingChannel channel, int type) {
        if(channel == null) {
            CCLogger.error(TAG, "filterFromType", "Cannot get filter for undefined channel.");
            return null;
        }

        switch(type) {
            case 1:
                return buildPendingHistoryFilter(channel);
            case 2:
                return buildLastMessageHistoryFilter(channel);
            default:
            case 0:
                return buildFullMessageHistoryFilter(channel);
        }
    }

    /**
     * @param messageHistoryFilter a message history filter
     * @return an int representation of the type of the provided message history filter.
     */
    public static int typeForFilter(MessageHistoryFilter messageHistoryFilter) {
        if(messageHistoryFilter instanceof MessageHistoryFilter.FullMessageHistoryFilter) {
            return 0;
        } else if(messageHistoryFilter instanceof PendingMessagesHistoryFilter) {
            return 1;
        } else if(messageHistoryFilter instanceof LastMessageHistoryFilter) {
            return 2;
        }

        return -1;
    }
}
