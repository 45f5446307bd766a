/*
 * Builds a vertical layout in code with a query field, a run button and a text view. Each tap of
 * the button hands the typed text to the storage manager's database query helper and lists every
 * returned row, one per line.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * Debug page (nx://debugDatabase) that runs a query on the open event's database and shows its rows.
 */
public class DebugDatabaseFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        LinearLayout layout = new LinearLayout( inflater.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        final EditText query = new EditText( inflater.getContext() );
        query.setHint( R.string.debug_database_hint );
        layout.addView( query );
        final TextView rows = new TextView( inflater.getContext() );
        Button runButton = new Button( inflater.getContext() );
        runButton.setText( R.string.debug_database_run );
        runButton.setOnClickListener( v -> {
            StringBuilder result = new StringBuilder();
            // The text goes to the query helper exactly as typed; a query that returns no rows
            // leaves the loop empty and so clears the output.
            for ( ContentValues row : StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery( query.getText().toString() ) )
            {
                // Each row is written in ContentValues' own text form, followed by a newline.
                result.append( row ).append( '\n' );
            }
            // This replaces the previous run's output rather than appending to it.
            rows.setText( result );
        } );
        layout.addView( runButton );
        layout.addView( rows );
        return layout;
    }
}
