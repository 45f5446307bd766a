/*
 * Builds the debug sync page entirely in code: a vertical layout with the same standard padding on
 * all four sides, holding a spinner of the three sync type names and a start button. Clicks are
 * handled by a DebugSyncStartListener that is built with this fragment.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.util.testing.CalabashHelper;

/**
 * Debug page that starts one of the syncs (aggregate, attendee, user aggregate) by hand.
 */
public class DebugSyncFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        LinearLayout layout = new LinearLayout( inflater.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        int padding = getResources().getDimensionPixelSize( R.dimen.padding_standard );
        layout.setPadding( padding, padding, padding, padding );

        Spinner syncTypeSpinner = new Spinner( inflater.getContext() );
        // A fixed id gives the spinner a stable handle in the view tree.
        syncTypeSpinner.setId( R.id.sync_type_spinner );
        // The items are the same constants that DebugSyncTask switches on, so the selected string
        // names the sync to run directly. Their order here is also the order of the drop-down.
        ArrayAdapter<String> syncTypes = new ArrayAdapter<>( inflater.getContext(), android.R.layout.simple_spinner_item,
                new String[]{ CalabashHelper.SYNC_AGGREGATE, CalabashHelper.SYNC_ATTENDEE, CalabashHelper.SYNC_USER_AGGREGATE } );
        syncTypes.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        syncTypeSpinner.setAdapter( syncTypes );
        layout.addView( syncTypeSpinner );

        Button startButton = new Button( inflater.getContext() );
        startButton.setText( R.string.debug_sync_start );
        startButton.setOnClickListener( new DebugSyncStartListener( this ) );
        layout.addView( startButton );
        return layout;
    }
}
