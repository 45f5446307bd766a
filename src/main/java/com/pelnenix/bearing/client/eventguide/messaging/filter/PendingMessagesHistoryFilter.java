package com.pelnenix.bearing.client.eventguide.messaging.filter;

/**
 * Fetches the messages newer than the end of the history already stored on the device.
 */
public class PendingMessagesHistoryFilter extends MessageHistoryFilter
{
    private final long endToken;

    /**
     * @param endToken the end time token of the stored history, or -1 when there is none
     */
    public PendingMessagesHistoryFilter( String channel, long endToken )
    {
        super( channel );
        this.endToken = endToken;
    }

    @Override
    public long getEndToken()
    {
        return endToken;
    }
}
