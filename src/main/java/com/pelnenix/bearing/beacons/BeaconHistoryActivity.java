/*
 * Shows the history table of BeaconsDatabase as a list, newest entry first. onCreate builds a
 * two-line cursor adapter and registers for the table's change broadcasts. onStart and every
 * broadcast call reload, which queries on a thread-pool AsyncTask and swaps the cursor in on the
 * main thread. onDestroy unregisters, releases the cursor and then closes the database.
 */
package com.pelnenix.bearing.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Lists the beacon regions the device entered, newest first, with when it entered, left and notified;
 * the list follows the changes of the beacon history.
 */
public class BeaconHistoryActivity extends AppCompatActivity
{
    /**
     * Only region is bound directly: the view binder fills text2 with the entered, exited and
     * notified times instead of the raw entered value.
     */
    private static final String[] COLUMNS = { "region", "entered" };
    private static final int[] VIEWS = { android.R.id.text1, android.R.id.text2 };

    private BeaconsDatabase database;
    private SimpleCursorAdapter adapter;
    private final BroadcastReceiver changedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            reload();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setTitle( "Beacon history" );
        database = new BeaconsDatabase( this );

        adapter = new SimpleCursorAdapter( this, android.R.layout.simple_list_item_2, null, COLUMNS, VIEWS, 0 );
        adapter.setViewBinder( ( view, cursor, columnIndex ) -> {
            // Returning false lets the adapter bind text1 with the region as plain text.
            if ( view.getId() != android.R.id.text2 )
            {
                return false;
            }
            ( (TextView) view ).setText( "entered " + format( cursor, "entered" ) + ", exited " + format( cursor, "exited" )
                    + ", notified " + format( cursor, "notified" ) );
            return true;
        } );
        ListView listView = new ListView( this );
        listView.setAdapter( adapter );
        setContentView( listView );
        // The receiver stays registered until onDestroy, so a change while the activity is stopped
        // still reloads the list.
        BeaconHistoryTable.registerOnChangedReceiver( this, changedReceiver );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        reload();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering first keeps a broadcast from starting a reload after teardown;
        // changeCursor(null) closes the current cursor before the database it reads from is
        // closed.
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( changedReceiver );
        adapter.changeCursor( null );
        database.close();
        super.onDestroy();
    }

    private String format( Cursor cursor, String column )
    {
        // A missing column or a null value, such as a region not yet exited, shows as a dash;
        // otherwise the value is read as epoch milliseconds and shown with date and time.
        int index = cursor.getColumnIndex( column );
        if ( index < 0 || cursor.isNull( index ) )
        {
            return "-";
        }
        return DateUtils.formatDateTime( this, cursor.getLong( index ),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME );
    }

    private void reload()
    {
        new AsyncTask<Void, Void, Cursor>()
        {
            @Override
            protected Cursor doInBackground( Void... params )
            {
                // The _id column is selected because SimpleCursorAdapter requires it.
                Cursor cursor = database.getReadableDatabase().query( "history",
                        new String[]{ "_id", "region", "entered", "exited", "notified" }, null, null, null, null, "entered DESC" );
                // getCount makes the query run here on the background thread instead of on first
                // access on the main thread.
                cursor.getCount();
                return cursor;
            }

            @Override
            protected void onPostExecute( Cursor cursor )
            {
                // No adapter will take a cursor that arrives after the activity is finishing, so
                // it is closed here.
                if ( isFinishing() || isDestroyed() )
                {
                    cursor.close();
                    return;
                }
                // changeCursor closes the cursor it replaces.
                adapter.changeCursor( cursor );
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }
}
