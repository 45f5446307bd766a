package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the recipients of a group conversation (argument "attendee_list": their messaging ids);
 * tapping one opens the attendee's profile.
 */
public class RecipientListFragment extends Fragment
{
    private final List<Attendee> recipients = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Context context = inflater.getContext();
        adapter = new ArrayAdapter<>( context, android.R.layout.simple_list_item_1, new ArrayList<String>() );
        ListView listView = new ListView( context );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( ( parent, view, position, id ) -> openRecipient( view.getContext(), recipients.get( position ) ) );
        return listView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if ( getActivity() != null )
        {
            getActivity().setTitle( R.string.messaging_recipients_title );
        }
        String[] messagingIds = getArguments() != null ? getArguments().getStringArray( "attendee_list" ) : null;
        if ( messagingIds == null || messagingIds.length == 0 )
        {
            return;
        }
        new AsyncTask<String, Void, List<Attendee>>()
        {
            @Override
            protected List<Attendee> doInBackground( String... ids )
            {
                String placeholders = TextUtils.join( ",", Collections.nCopies( ids.length, "?" ) );
                return SyncObject.findByCriteria( Attendee.class, "messaging_id IN (" + placeholders + ")", ids );
            }

            @Override
            protected void onPostExecute( List<Attendee> attendees )
            {
                if ( !isAdded() )
                {
                    return;
                }
                recipients.clear();
                adapter.clear();
                Attendee.AttendeeDisplayOrder displayOrder = Attendee.AttendeeDisplayOrder.get();
                for ( Attendee attendee : attendees )
                {
                    recipients.add( attendee );
                    adapter.add( attendee.getOrderedDisplayName( displayOrder ) );
                }
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, messagingIds );
    }

    private static void openRecipient( Context context, Attendee attendee )
    {
        String nxUrl = NavigatorUrl.detailUrlWithTableNameAndOid( "attendees", attendee.getOid() );
        if ( !TextUtils.isEmpty( nxUrl ) )
        {
            context.startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( context, nxUrl ) );
        }
    }
}
