package com.pelnenix.bearing.client.eventguide.messaging;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

/**
 * Gives the messaging address book the user shares with the selected event.
 */
public class ContactController
{
    private static SharedBook sharedBook;

    /**
     * @return the shared book of the current user and selected event, made anew when either changed
     */
    public static synchronized SharedBook getOrCreateSharedBook()
    {
        String eventOid = Event.getSelectedEventOid();
        String userOid = User.getInstance().getOid();
        if ( sharedBook == null || !equal( sharedBook.eventOid, eventOid ) || !equal( sharedBook.userOid, userOid ) )
        {
            Event event = Event.getSelectedEvent();
            sharedBook = new SharedBook( eventOid, userOid,
                    event != null && event.isComplianceFeatureEnabled( Event.ComplianceFeature.MESSAGING ) );
        }
        return sharedBook;
    }

    private static boolean equal( String a, String b )
    {
        return a == null ? b == null : a.equals( b );
    }

    /**
     * The messaging address book of a user in an event.
     */
    public static class SharedBook
    {
        private final String eventOid;
        private final String userOid;
        private final boolean complianceBook;

        SharedBook( String eventOid, String userOid, boolean complianceBook )
        {
            this.eventOid = eventOid;
            this.userOid = userOid;
            this.complianceBook = complianceBook;
        }

        /**
         * @return true when the event keeps a copy of the messages of this book for compliance
         */
        public boolean isComplianceBook()
        {
            return complianceBook;
        }
    }
}
