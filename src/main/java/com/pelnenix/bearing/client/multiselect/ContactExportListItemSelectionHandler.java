/*
 * Tracks which IContactItem rows are selected in the export list. The base handler keeps the
 * selection. toggleSelection tells the callback to refresh after each change, and
 * confirmListSelection hands the confirm action to the same callback. The Parcel constructor and
 * CREATOR restore the handler from a Parcel.
 */
package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;

/**
 * The rows chosen in the contacts export list; tells the list when the choice changes and when
 * the export of the chosen contacts is confirmed.
 */
public class ContactExportListItemSelectionHandler extends AListItemMultiSelectHandler<IContactItem>
{
    public ContactExportListItemSelectionHandler()
    {
    }

    private ContactExportListItemSelectionHandler( Parcel in )
    {
        super( in );
    }

    @Override
    public boolean toggleSelection( IContactItem item )
    {
        // The selection is updated by the base class first, so onToggleSelection sees the new
        // state.
        boolean selected = super.toggleSelection( item );
        ListSelectionCallback callback = getCallback();
        if ( callback != null )
        {
            callback.onToggleSelection();
        }
        return selected;
    }

    /**
     * Exports the chosen contacts.
     */
    public void confirmListSelection()
    {
        // This method does not read or change the selection itself. The callback does the export,
        // and nothing happens when no callback is attached.
        ListSelectionCallback callback = getCallback();
        if ( callback != null )
        {
            callback.onConfirmAction();
        }
    }

    /**
     * Used by Android to rebuild the handler from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ContactExportListItemSelectionHandler> CREATOR = new Parcelable.Creator<ContactExportListItemSelectionHandler>()
    {
        @Override
        public ContactExportListItemSelectionHandler createFromParcel( Parcel in )
        {
            return new ContactExportListItemSelectionHandler( in );
        }

        @Override
        public ContactExportListItemSelectionHandler[] newArray( int size )
        {
            return new ContactExportListItemSelectionHandler[size];
        }
    };
}
