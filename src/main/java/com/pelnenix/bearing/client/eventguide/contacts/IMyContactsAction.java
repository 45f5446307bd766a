package com.pelnenix.bearing.client.eventguide.contacts;

import android.content.Context;

/**
 * What the rows of the my contacts list can open.
 */
public interface IMyContactsAction
{
    void openPendingContactsList( Context context );

    void openContactDetail( Context context, String contactId );
}
