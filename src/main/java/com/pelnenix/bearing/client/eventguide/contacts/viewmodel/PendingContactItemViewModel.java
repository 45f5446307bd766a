/*
 * Holds the oid of one pending contact, set through setContactOid before any action runs; while no
 * oid is set every action does nothing. Accepting and ignoring both go through answer, which looks
 * the contact up and hands it to the contact sharing handler off the main thread, while the detail
 * action resolves an nx url for the contact and starts the screen it leads to.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * View model of a row of the pending contacts list: accepts or ignores the contact request, or opens the contact.
 */
public class PendingContactItemViewModel
{
    private final ContactSharingHandler handler = new ContactSharingHandler();
    private String contactOid;

    public void setContactOid( String contactOid )
    {
        this.contactOid = contactOid;
    }

    public void acceptContact()
    {
        answer( true );
    }

    public void ignoreContact()
    {
        answer( false );
    }

    public void viewContactDetail( View view )
    {
        if ( TextUtils.isEmpty( contactOid ) )
        {
            return;
        }
        Context context = view.getContext();
        String nxUrl = handler.getNxUrlForContact( contactOid );
        // Without an nx url for the contact no screen is opened.
        if ( !TextUtils.isEmpty( nxUrl ) )
        {
            context.startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( context, nxUrl ) );
        }
    }

    private void answer( final boolean accept )
    {
        if ( TextUtils.isEmpty( contactOid ) )
        {
            return;
        }
        // The oid is passed in when the task is executed, so a later setContactOid does not change
        // which contact this task answers; the thread pool executor lets answers run side by side
        // rather than one after another.
        new AsyncTask<String, Void, Void>()
        {
            @Override
            protected Void doInBackground( String... oids )
            {
                Contact contact = Contact.findFirstByOid( Contact.class, oids[0] );
                // A contact that is no longer in the database is skipped without an answer.
                if ( contact != null )
                {
                    if ( accept )
                    {
                        handler.acceptContact( contact );
                    }
                    else
                    {
                        handler.ignoreContact( contact );
                    }
                }
                return null;
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, contactOid );
    }
}
