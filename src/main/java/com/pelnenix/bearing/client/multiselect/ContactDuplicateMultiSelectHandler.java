/*
 * Tracks which duplicate Contact objects are selected. It lets the base handler do the toggling
 * and then tells the attached list callback that the selection changed. The Parcel constructor and
 * CREATOR restore the handler from a Parcel.
 */
package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.model.Contact;

/**
 * The duplicate contacts chosen in the duplicates list of the contacts export; tells the list when the
 * choice changes.
 */
public class ContactDuplicateMultiSelectHandler extends AListItemMultiSelectHandler<Contact>
{
    public ContactDuplicateMultiSelectHandler()
    {
    }

    /**
     * Private because only CREATOR builds a handler from a Parcel.
     */
    private ContactDuplicateMultiSelectHandler( Parcel in )
    {
        super( in );
    }

    @Override
    public boolean toggleSelection( Contact contact )
    {
        // The base class changes the selection before the callback runs, so the list sees the new
        // state. The value returned is the base class's result.
        boolean selected = super.toggleSelection( contact );
        ListSelectionCallback callback = getCallback();
        // With no callback attached, the selection still toggles but nobody is notified.
        if ( callback != null )
        {
            callback.onToggleSelection();
        }
        return selected;
    }

    public static final Parcelable.Creator<ContactDuplicateMultiSelectHandler> CREATOR = new Parcelable.Creator<ContactDuplicateMultiSelectHandler>()
    {
        @Override
        public ContactDuplicateMultiSelectHandler createFromParcel( Parcel in )
        {
            return new ContactDuplicateMultiSelectHandler( in );
        }

        @Override
        public ContactDuplicateMultiSelectHandler[] newArray( int size )
        {
            return new ContactDuplicateMultiSelectHandler[size];
        }
    };
}
