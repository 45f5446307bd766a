/*
 * Shows the game settings for the selected event's current player and sends each change back. The
 * player is loaded on the thread pool. Once it arrives on the main thread, the two checkboxes are
 * set and only then given a shared listener, so setting the initial values sends no update. Every
 * toggle runs player.update on the thread pool with the current state of both boxes.
 */
package com.pelnenix.bearing.client.eventguide.settings;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.Player;

/**
 * The settings of the event's game (SettingsActivity's content): whether the player shows on the leaderboard,
 * and whether the player opts out of the game; each change is sent to the game server.
 */
public class GameSettingsFragment extends Fragment {

    private CheckBox visible;
    private CheckBox optedOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_settings_fragment, container, false);
        visible = view.findViewById(R.id.game_settings_visible);
        optedOut = view.findViewById(R.id.game_settings_opt_out);
        // Read on the main thread while the fragment is attached, because requireContext() throws
        // once it is detached.
        String eventOid = Event.getSelectedEventOid();
        ContentResolver resolver = requireContext().getContentResolver();
        new AsyncTask<Void, Void, Player>() {
            @Override
            protected Player doInBackground(Void... voids) {
                return Player.loadCurrentPlayer(resolver, eventOid);
            }

            @Override
            protected void onPostExecute(Player player) {
                // With no player the boxes keep their layout defaults and get no listener, so
                // changes are not sent.
                if (player == null) {
                    return;
                }
                visible.setChecked(player.isVisible());
                optedOut.setChecked(player.isOptedOut());
                // Sends both checkbox states even when only one changed.
                CompoundButton.OnCheckedChangeListener update = (button, checked) ->
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> player.update(resolver, visible.isChecked(), optedOut.isChecked()));
                // Set after setChecked so the initial values are not sent.
                visible.setOnCheckedChangeListener(update);
                optedOut.setOnCheckedChangeListener(update);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }
}
