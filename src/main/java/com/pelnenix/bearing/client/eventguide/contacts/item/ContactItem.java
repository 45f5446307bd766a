/*
 * Wraps one contact as a parcelable list row, so rows can be written into a Parcel and rebuilt
 * with the contact inside. Two rows count as the same when they hold the same contact object or
 * contacts with equal non-null oids, and the hash follows the oid so hashed collections agree with
 * equals.
 */
package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.model.Contact;

/**
 * A row of a contacts list showing one contact.
 */
public class ContactItem implements IContactItem
{
    private final Contact contact;

    public ContactItem( Contact contact )
    {
        this.contact = contact;
    }

    private ContactItem( Parcel in )
    {
        // Reads back the single value writeToParcel wrote, using the class loader of Contact so
        // the contact can be rebuilt.
        contact = in.readParcelable( Contact.class.getClassLoader() );
    }

    public Contact getContact()
    {
        return contact;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( !( o instanceof ContactItem ) )
        {
            return false;
        }
        Contact other = ( (ContactItem) o ).contact;
        // A row whose contact has a null oid equals only a row holding that very contact object.
        return contact == other || ( contact != null && other != null && contact.getOid() != null
                && contact.getOid().equals( other.getOid() ) );
    }

    @Override
    public int hashCode()
    {
        // Rows without an oid all hash to 0, which stays consistent with equals.
        return contact != null && contact.getOid() != null ? contact.getOid().hashCode() : 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeParcelable( contact, flags );
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>()
    {
        @Override
        public ContactItem createFromParcel( Parcel in )
        {
            return new ContactItem( in );
        }

        @Override
        public ContactItem[] newArray( int size )
        {
            return new ContactItem[size];
        }
    };
}
