package com.pelnenix.bearing.client.eventguide.activityfeed.domain;

import android.content.Intent;
import android.text.TextUtils;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

/**
 * What the user may do with an activity feed post, given who posted it.
 */
public class ShareLogic
{
    /**
     * @return true when the post was written by the current user.
     */
    public static boolean isPostedByUser( String actorIdent )
    {
        return actorIdent != null && actorIdent.equals( User.getInstance().getIdent() );
    }

    /**
     * A direct message can be sent to the author of somebody else's post when the event has messaging.
     */
    public static boolean canSendMessage( String actorIdent )
    {
        return !TextUtils.isEmpty( actorIdent ) && !isPostedByUser( actorIdent )
                && Event.isFeatureEnabled( Event.Feature.MESSAGING );
    }

    /**
     * A post can be shared with other apps when the event allows external sharing.
     */
    public static boolean canSharePost( String actorIdent )
    {
        return Event.isFeatureEnabled( Event.Feature.EXTERNAL_SHARING );
    }

    /**
     * Builds the system app chooser sharing the post's text and image, and logs the share.
     */
    public static Intent getAppChooserShareIntent( String chooserTitle, String feedItemUUID, FeedItem feedItem,
                                                   TrackedParameterContext metricsContext )
    {
        StringBuilder text = new StringBuilder();
        FeedItem.FeedItemObject object = feedItem != null ? feedItem.getObject() : null;
        if ( object != null )
        {
            if ( !TextUtils.isEmpty( object.getContent() ) )
            {
                text.append( object.getContent() );
            }
            if ( !TextUtils.isEmpty( object.getRemoteImage() ) )
            {
                if ( text.length() > 0 )
                {
                    text.append( '\n' );
                }
                text.append( object.getRemoteImage() );
            }
        }

        Intent shareIntent = new Intent( Intent.ACTION_SEND );
        shareIntent.setType( "text/plain" );
        shareIntent.putExtra( Intent.EXTRA_TEXT, text.toString() );

        TrackedParameterMap params = new TrackedParameterMap();
        params.put( TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE );
        params.put( TrackedParameterType.ENTITY_RECORD_OID, feedItemUUID );
        if ( metricsContext != null )
        {
            params.put( TrackedParameterType.ACTION_CONTEXT, metricsContext.toString() );
        }
        AnalyticsEngine.logAction( TrackedActionType.EVENT_SOCIAL_ACTION, params );

        return Intent.createChooser( shareIntent, chooserTitle );
    }
}
