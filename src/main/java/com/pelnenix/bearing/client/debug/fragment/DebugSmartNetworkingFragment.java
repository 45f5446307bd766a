/*
 * Shows whether a network is available, whether the device is online and how many requests wait in
 * the http_retry table, formatted through debug_smart_networking_state.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

/**
 * Debug page (nx://debugSmartNetworking) that shows the network's state and the requests waiting to be retried.
 */
public class DebugSmartNetworkingFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        TextView state = new TextView( inflater.getContext() );
        // The retry count is the size of the full result of a query on http_retry, so every
        // waiting row's oid is loaded to count them; all values are read once per view creation.
        state.setText( getString( R.string.debug_smart_networking_state, String.valueOf( NetworkAvailabilityCheck.isNetworkAvailable() ),
                String.valueOf( NetworkAvailabilityCheck.isOnline() ),
                StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery( "SELECT oid FROM http_retry" ).size() ) );
        return state;
    }
}
