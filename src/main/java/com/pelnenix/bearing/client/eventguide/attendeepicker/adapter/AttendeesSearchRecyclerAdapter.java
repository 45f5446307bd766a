/*
 * Feeds attendee rows from a database cursor to the attendee picker's list. On each bind it moves
 * the cursor to the row's position, builds an Attendee from the current row and wraps it in a list
 * item view model. Every row shares the single picker view model as its click handler. The search
 * term is only stored for callers and plays no part in binding.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.attendees.viewmodel.AttendeeListItemViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.databinding.AttendeesListItemBinding;

/**
 * Shows the attendees of a search cursor in the attendee picker; tapping one adds it through the picker's view model.
 */
public class AttendeesSearchRecyclerAdapter extends RecyclerView.Adapter<AttendeesSearchRecyclerAdapter.ViewHolder>
{
    private final AttendeePickerViewModel clickHandler;
    private Cursor cursor;
    /**
     * Never null: the setter turns null into "".
     */
    private String searchTerm = "";

    public AttendeesSearchRecyclerAdapter( Cursor cursor, AttendeePickerViewModel clickHandler )
    {
        this.cursor = cursor;
        this.clickHandler = clickHandler;
    }

    /**
     * Shows the rows of a new cursor; the old one is left to its loader.
     */
    public void swapCursor( Cursor newCursor )
    {
        // Passing the same cursor again skips a needless full refresh. The replaced cursor is not
        // closed here.
        if ( newCursor == cursor )
        {
            return;
        }
        cursor = newCursor;
        // The cursors are not compared row by row, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * The term the rows being shown were searched with ("" for all attendees).
     */
    public String getSearchTerm()
    {
        return searchTerm;
    }

    public void setSearchTerm( String searchTerm )
    {
        this.searchTerm = searchTerm != null ? searchTerm : "";
    }

    @Override
    public int getItemCount()
    {
        // A null or closed cursor counts as zero rows, so the list never reads from it.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {
        AttendeesListItemBinding binding = AttendeesListItemBinding.inflate( LayoutInflater.from( parent.getContext() ), parent, false );
        // The click handler is set once for each created holder; binding a row only replaces its
        // view model.
        binding.setClickHandler( clickHandler );
        return new ViewHolder( binding );
    }

    @Override
    public void onBindViewHolder( @NonNull ViewHolder holder, int position )
    {
        // moveToPosition returns false for a position outside the cursor, and the row then keeps
        // its previous binding.
        if ( cursor == null || !cursor.moveToPosition( position ) )
        {
            return;
        }
        Attendee attendee = SyncObject.newItem( Attendee.class, cursor );
        holder.binding.setViewModel( AttendeeListItemViewModel.newInstance( attendee ) );
        // Applies the binding now rather than on the next frame, so a recycled row does not
        // briefly show the previous attendee.
        holder.binding.executePendingBindings();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        final AttendeesListItemBinding binding;

        ViewHolder( AttendeesListItemBinding binding )
        {
            super( binding.getRoot() );
            this.binding = binding;
        }
    }
}
