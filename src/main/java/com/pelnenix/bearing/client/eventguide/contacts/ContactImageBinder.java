package com.pelnenix.bearing.client.eventguide.contacts;

import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Binds the avatar of the contact of a contacts list row to the row's image view.
 */
public class ContactImageBinder extends ImageBinder
{
    public ContactImageBinder( int boundResource )
    {
        super( boundResource );
    }

    /**
     * @param data a {@link ContactItem} or a {@link Contact}
     * @return the contact's avatar, or null when the contact has none
     */
    @Override
    public ILoadable getLoadable( Object data )
    {
        Contact contact = data instanceof ContactItem ? ( (ContactItem) data ).getContact()
                : data instanceof Contact ? (Contact) data : null;
        return contact != null ? contact.getIcon() : null;
    }

    @Override
    public boolean hasLoadableKeys()
    {
        return true;
    }
}
