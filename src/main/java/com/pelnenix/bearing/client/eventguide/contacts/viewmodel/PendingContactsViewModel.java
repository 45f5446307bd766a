/*
 * Narrows the shared contacts selection to pending requests through getBaseSelection, which
 * BaseContactsViewModel wraps in parentheses and joins with the search clause; each cursor the
 * loader returns is handed straight to the recycler adapter.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.database.Cursor;

import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;

/**
 * View model of the list of contact requests waiting for the user's answer.
 */
public class PendingContactsViewModel extends BaseContactsViewModel
{
    private final PendingContactsRecyclerAdapter adapter;

    public PendingContactsViewModel( PendingContactsRecyclerAdapter adapter )
    {
        this.adapter = adapter;
    }

    @Override
    public String getBaseSelection()
    {
        return ContactsModel.PENDING_CONTACTS_WHERE_CLAUSE;
    }

    public void swapCursor( Cursor cursor )
    {
        adapter.swapCursor( cursor );
    }
}
