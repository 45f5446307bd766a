package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.interfaces;

/**
 * A page of the activity feed tabs that can start a new post (from the floating action button).
 */
public interface ActivityFeedPostHandler
{
    void post();
}
