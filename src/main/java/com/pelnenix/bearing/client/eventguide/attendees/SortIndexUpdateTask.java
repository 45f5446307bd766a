package com.pelnenix.bearing.client.eventguide.attendees;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.List;

/**
 * Recomputes and stores the sort index of every attendee of the selected event for the given sort order,
 * after the event changed how its attendee list is sorted.
 */
public class SortIndexUpdateTask extends AsyncTask<Void, Void, Void>
{
    private final Attendee.AttendeeSortOrder sortOrder;

    public SortIndexUpdateTask( Attendee.AttendeeSortOrder sortOrder )
    {
        this.sortOrder = sortOrder;
    }

    @Override
    protected Void doInBackground( Void... params )
    {
        List<Attendee> attendees = SyncObject.allObjectsOfClass( Attendee.class );
        for ( Attendee attendee : attendees )
        {
            String oldIndex = attendee.getSortIndex();
            String newIndex = attendee.generateSortIndex( sortOrder );
            if ( !newIndex.equals( oldIndex ) )
            {
                attendee.update();
            }
        }
        return null;
    }
}
