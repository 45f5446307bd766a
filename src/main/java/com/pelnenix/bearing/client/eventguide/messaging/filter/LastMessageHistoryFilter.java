package com.pelnenix.bearing.client.eventguide.messaging.filter;

/**
 * Fetches only the last messages of a channel, as the inbox shows them.
 */
public class LastMessageHistoryFilter extends MessageHistoryFilter
{
    private final int count;

    public LastMessageHistoryFilter( String channel, int count )
    {
        super( channel );
        this.count = count;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public boolean shouldFetchMore( int pageSize, long pageStartToken )
    {
        return false;
    }
}
