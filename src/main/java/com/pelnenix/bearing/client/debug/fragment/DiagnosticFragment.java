package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListAdapter;
import com.pelnenix.bearing.client.debug.list.DiagnosticToolsListModel;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The diagnostic tools (nx://debug): the tools that the build's environment (cc_environment) and the
 * user's admin rights allow; a tool with a screen opens it.
 */
public class DiagnosticFragment extends Fragment implements AdapterView.OnItemClickListener
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        ListView list = new ListView( inflater.getContext() );
        list.setAdapter( new DiagnosticToolsListAdapter( inflater.getContext(), new DiagnosticToolsListModel( inflater.getContext(),
                User.getInstance().isAdminAtAppLevel(), ApplicationDelegate.getContext().getString( R.string.cc_environment ) ) ) );
        list.setOnItemClickListener( this );
        return list;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        String nxUrl = ( (DiagnosticToolsListModel.DiagnosticToolsListItem) parent.getItemAtPosition( position ) ).getNxUrl();
        if ( !TextUtils.isEmpty( nxUrl ) )
        {
            startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( requireActivity(), nxUrl ) );
        }
    }
}
