package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;

/**
 * The messaging service's answer to a history request: the history of one channel, with the kind of
 * history requested and, for a request over all channels, how many channels answer.
 */
public class HistoryMessage
{
    public int filterType;
    public MessageHistory history;
    public MessagingChannel messageChannel;
    public int totalChannels;

    public HistoryMessage( int filterType, MessageHistory history, MessagingChannel messageChannel, int totalChannels )
    {
        this.filterType = filterType;
        this.history = history;
        this.messageChannel = messageChannel;
        this.totalChannels = totalChannels;
    }
}
