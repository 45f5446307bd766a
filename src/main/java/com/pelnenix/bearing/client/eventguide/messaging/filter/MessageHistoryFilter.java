package com.pelnenix.bearing.client.eventguide.messaging.filter;

/**
 * Which part of a channel's history to fetch: history is fetched page by page, newest first, and the
 * filter decides how many messages a page asks for and whether to fetch the page before it.
 */
public abstract class MessageHistoryFilter
{
    /** The most messages the history service returns in one page. */
    public static final int MAX_PAGE_SIZE = 100;

    private final String channel;

    protected MessageHistoryFilter( String channel )
    {
        this.channel = channel;
    }

    public String getChannel()
    {
        return channel;
    }

    /**
     * @return how many messages the next page asks for
     */
    public int getCount()
    {
        return MAX_PAGE_SIZE;
    }

    /**
     * @return the time token the fetching stops at (exclusive), or -1 to fetch back to the beginning
     */
    public long getEndToken()
    {
        return -1;
    }

    /**
     * @param pageSize       the number of messages of the page just fetched
     * @param pageStartToken the time token of the oldest message of that page
     * @return true when the page before the one just fetched must be fetched too
     */
    public boolean shouldFetchMore( int pageSize, long pageStartToken )
    {
        return pageSize >= getCount() && ( getEndToken() < 0 || pageStartToken > getEndToken() );
    }

    /**
     * Fetches the whole history of the channel.
     */
    public static class FullMessageHistoryFilter extends MessageHistoryFilter
    {
        public FullMessageHistoryFilter( String channel )
        {
            super( channel );
        }
    }
}
