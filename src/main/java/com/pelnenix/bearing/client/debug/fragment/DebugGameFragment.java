/*
 * Shows the selected event's oid and whether GameState reports the game as enabled, formatted
 * through debug_game_state.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.GameState;

/**
 * Debug page (nx://debugGame) that shows whether the open event has a game.
 */
public class DebugGameFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        TextView state = new TextView( inflater.getContext() );
        // Both values are read once when the view is created and are not updated while the page
        // stays open.
        state.setText( getString( R.string.debug_game_state, Event.getSelectedEventOid(), String.valueOf( new GameState().isGameEnabled() ) ) );
        return state;
    }
}
