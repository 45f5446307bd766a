/*
 * Carries the pending request count as text for the header row and passes it through a Parcel as
 * one string, which CREATOR reads back into a new header.
 */
package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The row at the top of the contacts list leading to the pending contact requests, with their count.
 */
public class PendingContactsHeader implements IContactItem
{
    /**
     * Kept as the string it was given; a null count survives the parcel round trip, since
     * writeString and readString both accept null.
     */
    private final String pendingCount;

    public PendingContactsHeader( String pendingCount )
    {
        this.pendingCount = pendingCount;
    }

    public String getPendingCount()
    {
        return pendingCount;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( pendingCount );
    }

    public static final Parcelable.Creator<PendingContactsHeader> CREATOR = new Parcelable.Creator<PendingContactsHeader>()
    {
        @Override
        public PendingContactsHeader createFromParcel( Parcel in )
        {
            return new PendingContactsHeader( in.readString() );
        }

        @Override
        public PendingContactsHeader[] newArray( int size )
        {
            return new PendingContactsHeader[size];
        }
    };
}
