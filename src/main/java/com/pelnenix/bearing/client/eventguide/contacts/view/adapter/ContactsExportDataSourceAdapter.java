/*
 * Builds each row of the export list by inflating or reusing a row layout and filling it from the
 * ContactItem at that position, with a placeholder avatar when the contact has none. Whenever the
 * rows change, the change is passed on, after the base adapter's own notification, to a delegate
 * held through a weak reference, so the adapter never keeps that delegate alive.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.ContactImageBinder;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.LoadableImageView;

import java.lang.ref.WeakReference;

/**
 * The rows of the contacts export list: each contact with its avatar, name, job title and organization.
 * The delegate is told when the rows change, so it can update what it shows about the chosen rows.
 */
public class ContactsExportDataSourceAdapter extends ADataSourceAdapter
{
    private final LayoutInflater inflater;
    private final ContactImageBinder imageBinder;
    private final BitmapHandlerFactory bitmapHandlerFactory;
    /**
     * Stays null until setDelegate is called; a missing or cleared reference just skips the
     * callback.
     */
    private WeakReference<AListItemMultiSelectHandler.ListSelectionCallback> delegateRef;

    public ContactsExportDataSourceAdapter( Context context, ContactImageBinder imageBinder )
    {
        this.inflater = LayoutInflater.from( context );
        this.imageBinder = imageBinder;
        this.bitmapHandlerFactory = new BitmapHandlerFactory( context );
    }

    public void setDelegate( AListItemMultiSelectHandler.ListSelectionCallback delegate )
    {
        this.delegateRef = new WeakReference<>( delegate );
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The base notification goes first, so the delegate's callback runs only after the list
        // has been told of the change.
        super.notifyDataSetChanged();
        AListItemMultiSelectHandler.ListSelectionCallback delegate = delegateRef != null ? delegateRef.get() : null;
        if ( delegate != null )
        {
            delegate.onToggleSelection();
        }
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A reused row still shows the previous contact, so both texts below are set on every
        // bind, null included, to overwrite it.
        View view = convertView != null ? convertView : inflater.inflate( R.layout.list_item_contact_export, parent, false );
        Object item = getItem( position );
        // An item that is not a ContactItem leaves both texts empty.
        Contact contact = item instanceof ContactItem ? ( (ContactItem) item ).getContact() : null;

        TextView title = view.findViewById( R.id.list_item_title );
        TextView subtitle = view.findViewById( R.id.list_item_subtitle );
        title.setText( contact != null ? contact.fullNameWithSuffix() : null );
        String details = contact != null ? join( contact.getJobTitle(), contact.getOrganizationName() ) : null;
        subtitle.setText( details );
        // Hidden when neither a job title nor an organization is given, so the name stands alone
        // on the row.
        subtitle.setVisibility( TextUtils.isEmpty( details ) ? View.GONE : View.VISIBLE );

        View imageView = view.findViewById( imageBinder.getBoundResource() );
        if ( imageView instanceof LoadableImageView )
        {
            LoadableImageView loadableImageView = (LoadableImageView) imageView;
            ILoadable avatar = imageBinder.getLoadable( item );
            // With no avatar the placeholder drawable is shown and nothing is loaded; otherwise a
            // bitmap handler from the factory is set before the loadable is handed over.
            if ( avatar == null )
            {
                loadableImageView.setImageResource( R.drawable.default_contact_avatar );
            }
            else
            {
                loadableImageView.setBitmapHandler( bitmapHandlerFactory.getBitmapHandler() );
                loadableImageView.setLoadable( avatar );
            }
        }
        return view;
    }

    private static String join( String first, String second )
    {
        // For example ("Engineer", "Acme") gives "Engineer, Acme", ("", "Acme") gives "Acme" and
        // ("Engineer", null) gives "Engineer"; when both are empty the second value is returned
        // unchanged.
        if ( TextUtils.isEmpty( first ) )
        {
            return second;
        }
        return TextUtils.isEmpty( second ) ? first : first + ", " + second;
    }
}
