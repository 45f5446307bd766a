package com.pelnenix.bearing.client.contactsharing;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;

/**
 * Entry point of the contact sharing screens: refreshes the user's contacts and links to their pages.
 */
public class ContactSharingHandler
{
    /**
     * Fetches the user's contacts from the server into the event database, then calls the callback.
     */
    public void refreshContacts( HttpClientResultCallback callback )
    {
        ContactShareSyncHelper.getInstance().getAllContacts( callback );
    }

    /**
     * @return the nx url of the contact's detail page, or an empty string when the contact does not exist
     */
    public String getNxUrlForContact( String contactOid )
    {
        return NavigatorUrl.detailUrlWithTableNameAndOid( "contacts", contactOid );
    }

    /**
     * Shares the user's contact with the attendee, retried while offline.
     */
    public void shareContact( Attendee attendee )
    {
        ContactShareSyncHelper.getInstance().sendShareRequest( attendee, null );
    }

    /**
     * Accepts the contact's pending share request; the outcome is broadcast by
     * {@link ContactShareSyncHelper.AcceptAsyncDispatchCallback}.
     */
    public void acceptContact( Contact contact )
    {
        ContactShareSyncHelper.getInstance().acceptShareRequest( contact, ContactShareSyncHelper.AcceptAsyncDispatchCallback.class );
    }

    /**
     * Ignores the contact's pending share request and removes the contact; the outcome is broadcast by
     * {@link ContactShareSyncHelper.IgnoreAsyncDispatchCallback}.
     */
    public void ignoreContact( Contact contact )
    {
        ContactShareSyncHelper.getInstance().ignoreShareRequest( contact, ContactShareSyncHelper.IgnoreAsyncDispatchCallback.class );
    }
}
