package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.Context;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

/**
 * Checks about the attendee messaging of the selected event.
 */
public class MessagingUtils
{
    /**
     * SendMessageFragment closes the conversation when this is true ("This conversation is no longer
     * available"), so it answers whether the user's chat is closed in the selected event: the event has
     * no messaging, or the user is blocked from the event or not on its attendee list.
     */
    public static boolean IsChatEnabledForUser( Context context )
    {
        Event event = Event.getSelectedEvent();
        if ( event == null || !NavigationHelper.showMessaging( event ) )
        {
            return true;
        }
        return User.getInstance().isBlockedFromEvent( event.getOid() ) || !NavigationAccessController.isUserOnAttendeeList();
    }
}
