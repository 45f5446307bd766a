package com.pelnenix.bearing.client.eventguide.model;

import com.pelnenix.bearing.client.model.FeedItem;

/**
 * The values an activity feed row shows for its feed item (post or comment).
 */
public class CommentValuesModel {

    private final FeedItem feedItem;

    public CommentValuesModel(FeedItem feedItem) {
        this.feedItem = feedItem;
    }
}
