package com.pelnenix.bearing.client.eventguide.messaging.model;

/**
 * A request to the messaging service for the history of a channel: the channel, and the kind of history
 * (a type of {@link com.pelnenix.bearing.client.eventguide.messaging.filter.MessageHistoryFilterFactory}:
 * 0 full, 1 pending messages, 2 last message).
 */
public class FilterMessage
{
    public String channel;
    public int filterType;
}
