/*
 * Hosts three game pages, one per tab, and swaps the chosen page into the game_page container
 * through the child fragment manager. The page objects are made once with this fragment, so a tab
 * reuses the same page each time it is selected.
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelnenix.bearing.R;

/**
 * The event's game (nx://game): my progress, the leaderboard and the rules, each under its tab.
 */
public class GameFragment extends Fragment
{
    private final BaseGameFragment[] pages = { new MyProgressFragment(), new LeaderboardFragment(), new RulesFragment() };

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.game_fragment, container, false );
        TabLayout tabs = view.findViewById( R.id.game_tabs );
        for ( BaseGameFragment page : pages )
        {
            tabs.addTab( tabs.newTab().setText( page.getTitle() ) );
        }
        // The listener is added after the tabs, so TabLayout's selection of the first added tab
        // does not call showPage; onViewCreated shows page 0 instead.
        tabs.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected( TabLayout.Tab tab )
            {
                showPage( tab.getPosition() );
            }

            @Override
            public void onTabUnselected( TabLayout.Tab tab )
            {
            }

            @Override
            public void onTabReselected( TabLayout.Tab tab )
            {
            }
        } );
        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // After a restore the child fragment manager brings back the shown page, so page 0 is
        // placed only on a fresh start.
        if ( savedInstanceState == null )
        {
            showPage( 0 );
        }
    }

    private void showPage( int position )
    {
        getChildFragmentManager().beginTransaction().replace( R.id.game_page, pages[position] ).commit();
    }
}
