/*
 * Shows the beacon_triggers table of the database from StorageManager, sorted by name, as a
 * two-line list: the name, then the proximity and when it notifies. The query runs on a
 * thread-pool AsyncTask each time the activity starts, and the cursor is swapped in on the main
 * thread. The list does not follow later changes until the next start.
 */
package com.pelnenix.bearing.beacons;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Lists the beacon triggers (regions) of the selected event that the app monitors, with their proximity
 * and when they notify.
 */
public class BeaconRegionsActivity extends AppCompatActivity
{
    private static final String[] COLUMNS = { "name", "proximity" };
    private static final int[] VIEWS = { android.R.id.text1, android.R.id.text2 };

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setTitle( R.string.beacon_regions );

        adapter = new SimpleCursorAdapter( this, android.R.layout.simple_list_item_2, null, COLUMNS, VIEWS, 0 );
        adapter.setViewBinder( ( view, cursor, columnIndex ) -> {
            // text1 is bound with the name by the adapter; text2 is built here from proximity and
            // notify_when, which is read from the cursor though it is not in COLUMNS.
            if ( view.getId() != android.R.id.text2 )
            {
                return false;
            }
            ( (TextView) view ).setText( cursor.getString( cursor.getColumnIndex( "proximity" ) ) + ", notify "
                    + cursor.getString( cursor.getColumnIndex( "notify_when" ) ) );
            return true;
        } );
        ListView listView = new ListView( this );
        listView.setAdapter( adapter );
        setContentView( listView );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        new AsyncTask<Void, Void, Cursor>()
        {
            @Override
            protected Cursor doInBackground( Void... params )
            {
                // Without a database the task delivers null and the list stays empty.
                SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
                if ( db == null )
                {
                    return null;
                }
                // rowid is aliased to _id, the column SimpleCursorAdapter requires.
                Cursor cursor = db.query( "beacon_triggers", new String[]{ "rowid _id", "name", "proximity", "notify_when" },
                        null, null, null, null, "name" );
                if ( cursor != null )
                {
                    // getCount makes the query run here, off the main thread.
                    cursor.getCount();
                }
                return cursor;
            }

            @Override
            protected void onPostExecute( Cursor cursor )
            {
                if ( isFinishing() || isDestroyed() )
                {
                    if ( cursor != null )
                    {
                        cursor.close();
                    }
                    return;
                }
                // A null cursor leaves the list empty; the cursor from an earlier start is closed
                // by changeCursor.
                adapter.changeCursor( cursor );
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    @Override
    protected void onDestroy()
    {
        // Only the cursor is closed; the database from StorageManager is left open.
        adapter.changeCursor( null );
        super.onDestroy();
    }
}
