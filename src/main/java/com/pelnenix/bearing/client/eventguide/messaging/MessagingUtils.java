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
     * @return true when the selected event has messaging and the user may chat: the user is on the
     * attendee list and not blocked from the event
     */
    public static boolean IsChatEnabledForUser( Context context )
    {
        Event event = Event.getSelectedEvent();
        if ( event == null || !NavigationHelper.showMessaging( event ) )
        {
            return false;
        }
        return !User.getInstance().isBlockedFromEvent( event.getOid() ) && NavigationAccessController.isUserOnAttendeeList();
    }
}
