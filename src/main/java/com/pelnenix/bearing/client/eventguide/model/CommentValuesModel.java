package com.pelnenix.bearing.client.eventguide.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.FeedItem;

import java.util.Date;

/**
 * The values an activity feed row shows for its feed item (post or comment).
 */
public class CommentValuesModel {

    private final FeedItem feedItem;

    public CommentValuesModel(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * @return the name of the attendee who posted the item, or null
     */
    public String getAuthorName() {
        FeedItem.Actor actor = feedItem != null ? feedItem.getActor() : null;
        return actor != null ? emptyToNull(actor.getDisplayName()) : null;
    }

    /**
     * @return the url of the avatar of the attendee who posted the item, or null
     */
    public String getAuthorImageUrl() {
        FeedItem.Actor actor = feedItem != null ? feedItem.getActor() : null;
        return actor != null ? emptyToNull(actor.getRemoteImage()) : null;
    }

    public Date getPublished() {
        return feedItem != null ? feedItem.getPublished() : null;
    }

    /**
     * @return the text of the post, or null
     */
    public String getText() {
        FeedItem.FeedItemObject object = getObject();
        return object != null ? emptyToNull(object.getContent()) : null;
    }

    /**
     * @return the url of the photo of a photo post (the low resolution thumbnail when there is one), or null
     */
    public String getImageUrl() {
        FeedItem.FeedItemObject object = getObject();
        if (object == null || object.getObjectType() != FeedItem.ObjectType.PHOTO) {
            return null;
        }
        String thumbnail = emptyToNull(object.getThumbLowRes());
        return thumbnail != null ? thumbnail : emptyToNull(object.getRemoteImage());
    }

    /**
     * @return true when the item can be liked (the server gave it a likes url)
     */
    public boolean isLikeable() {
        FeedItem.FeedItemObject object = getObject();
        return object != null && !TextUtils.isEmpty(object.getLikesUrl());
    }

    public boolean getLikesIncludesYou() {
        FeedItem.FeedItemObject object = getObject();
        return object != null && object.getLikesIncludesYou();
    }

    public int getLikesCount() {
        FeedItem.FeedItemObject object = getObject();
        return object != null ? object.getLikesTotalCount() : 0;
    }

    public int getCommentsCount() {
        FeedItem.FeedItemObject object = getObject();
        return object != null ? object.getCommentsTotalCount() : 0;
    }

    private FeedItem.FeedItemObject getObject() {
        return feedItem != null ? feedItem.getObject() : null;
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value) ? null : value;
    }
}
