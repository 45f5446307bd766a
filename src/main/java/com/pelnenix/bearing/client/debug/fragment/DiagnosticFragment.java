/*
 * Lists the diagnostic tools in a ListView whose model is given the user's app-level admin flag
 * and the cc_environment string. A tapped tool with an nx url opens that screen, and other tools
 * are matched by title to an action. These actions are a big sync, a screenshot toggle, a
 * simulated crash and sending the crash report. After every tap the adapter is refreshed, so
 * titles changed by the actions show at once.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.content.Intent;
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
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.ErrorTracker;

/**
 * The diagnostic tools (nx://debug): the tools that the build's environment (cc_environment) and the
 * user's admin rights allow; a tool with a screen opens it, the others (told apart by their titles) do what they name.
 */
public class DiagnosticFragment extends Fragment implements AdapterView.OnItemClickListener
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        ListView list = new ListView( inflater.getContext() );
        // The admin flag and environment decide which tools the model offers; both are read each
        // time the view is created.
        list.setAdapter( new DiagnosticToolsListAdapter( inflater.getContext(), new DiagnosticToolsListModel( inflater.getContext(),
                User.getInstance().isAdminAtAppLevel(), ApplicationDelegate.getContext().getString( R.string.cc_environment ) ) ) );
        list.setOnItemClickListener( this );
        return list;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        DiagnosticToolsListModel.DiagnosticToolsListItem item = (DiagnosticToolsListModel.DiagnosticToolsListItem) parent.getItemAtPosition( position );
        String nxUrl = item.getNxUrl();
        String title = item.getTitle();
        // A non-empty nx url takes precedence, so none of the title-matched actions run for an
        // item that has one.
        if ( !TextUtils.isEmpty( nxUrl ) )
        {
            startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( requireActivity(), nxUrl ) );
        }
        else if ( getString( R.string.diagnostic_tools_admin_tools_big_sync ).equals( title ) )
        {
            // Forces a fresh download of the selected event's whole database from its URL, so a
            // selected event is expected here.
            SynchronizationClient.getInstance().forceRedownloadDatabase( Event.getSelectedEvent().getDatabaseUrl() );
        }
        else if ( getString( R.string.diagnostic_tools_debug_other_enable_screenshots ).equals( title )
                || getString( R.string.diagnostic_tools_debug_other_disable_screenshots ).equals( title ) )
        {
            // One item toggles both ways: tapping "enable" turns screenshots on secure windows on
            // and relabels the item "disable", and the reverse, so the title always names the next
            // action.
            boolean enable = getString( R.string.diagnostic_tools_debug_other_enable_screenshots ).equals( title );
            PreferencesHelper.setIsScreenshotEnabledOnSecureWindow( enable );
            item.setTitle( getString( enable ? R.string.diagnostic_tools_debug_other_disable_screenshots : R.string.diagnostic_tools_debug_other_enable_screenshots ) );
        }
        else if ( getString( R.string.diagnostic_tools_debug_additions_crash_app ).equals( title ) )
        {
            // Crashes the app on purpose through the error tracker, so crash reporting can be
            // checked.
            ErrorTracker.simulateCrash();
        }
        else if ( getString( R.string.diagnostic_tools_app_info_send_crash_report ).equals( title ) )
        {
            // removeCrashReport takes the stored report out while reading it, so it is offered
            // once through the system share chooser.
            Intent report = new Intent( Intent.ACTION_SEND ).setType( "text/plain" ).putExtra( Intent.EXTRA_TEXT, CrashReporter.getInstance().removeCrashReport() );
            startActivity( Intent.createChooser( report, title ) );
            // The new title matches no branch, so later taps on this item only refresh the list.
            item.setTitle( getString( R.string.diagnostic_tools_app_info_no_available_crash_report ) );
        }
        ( (DiagnosticToolsListAdapter) parent.getAdapter() ).notifyDataSetChanged();
    }
}
