package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcelable;

/**
 * A row of a contacts list: a contact, or the header leading to the pending contacts.
 */
public interface IContactItem extends Parcelable
{
}
