/*
 * Holds the views of one inflated attendee row and fills them from an AttendeeListItem in bind.
 * The oid saved on each bind is what a later tap uses to build the detail navigation url. Text
 * fields with empty values collapse to GONE. The avatar is loaded with Glide when there is a URL
 * and hidden when there is none, while the initials text is set on every bind.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * A row of the attendee list: the attendee's avatar (or initials), name, job title and organization,
 * under the section header when the attendee starts a section. Tapping it opens the attendee's profile.
 */
class AttendeeListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private final TextView sectionHeader;
    private final TextView initials;
    private final ImageView avatar;
    private final TextView name;
    private final TextView jobTitle;
    private final TextView organization;
    /**
     * This is overwritten on every bind, because the holder is reused for other attendees. onClick
     * reads whatever was bound last.
     */
    private String attendeeOid;

    private AttendeeListItemViewHolder( View view )
    {
        super( view );
        sectionHeader = view.findViewById( R.id.list_header_title );
        initials = view.findViewById( R.id.attendee_list_item_initials );
        avatar = view.findViewById( R.id.attendee_list_item_avatar );
        name = view.findViewById( R.id.attendee_list_item_name );
        jobTitle = view.findViewById( R.id.attendee_list_item_job_title );
        organization = view.findViewById( R.id.attendee_list_item_organization );
        // Only the view with the row id gets the click listener, not necessarily the whole
        // itemView.
        view.findViewById( R.id.attendee_list_item_row ).setOnClickListener( this );
    }

    public static AttendeeListItemViewHolder create( ViewGroup parent )
    {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.list_item_attendee_list, parent, false );
        return new AttendeeListItemViewHolder( view );
    }

    void bind( AttendeeListItem item, boolean showHeader )
    {
        attendeeOid = item.getOid();

        sectionHeader.setText( item.getSectionHeader() );
        // The header shows only when the caller asks for it and the item actually has a non-empty
        // header text.
        sectionHeader.setVisibility( showHeader && !TextUtils.isEmpty( item.getSectionHeader() ) ? View.VISIBLE : View.GONE );

        setText( name, item.getOrderedDisplayName() );
        setText( jobTitle, item.getJobTitle() );
        setText( organization, item.getOrganization() );

        initials.setText( item.getInitials() );
        if ( TextUtils.isEmpty( item.getAvatarUrl() ) )
        {
            // Clearing cancels any load still pending from an earlier bind of this reused holder,
            // so another attendee's image cannot arrive in this row.
            Glide.with( avatar ).clear( avatar );
            avatar.setVisibility( View.GONE );
        }
        else
        {
            avatar.setVisibility( View.VISIBLE );
            Glide.with( avatar ).load( item.getAvatarUrl() ).circleCrop().into( avatar );
        }
    }

    private static void setText( TextView view, String text )
    {
        view.setText( text );
        // The view becomes GONE for both null and empty text, so blank fields take no space.
        view.setVisibility( TextUtils.isEmpty( text ) ? View.GONE : View.VISIBLE );
    }

    @Override
    public void onClick( View view )
    {
        // When no url can be built, for example without an oid, the tap does nothing.
        String nxUrl = NavigatorUrl.detailUrlWithTableNameAndOid( "attendees", attendeeOid );
        if ( !TextUtils.isEmpty( nxUrl ) )
        {
            Context context = view.getContext();
            context.startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( context, nxUrl ) );
        }
    }
}
