package com.pelnenix.bearing.game;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the game's pages (my progress, rules): each has a title and finds the views of its layout.
 */
public abstract class BaseGameFragment extends Fragment
{
    /**
     * @return the title of the page, as its tab shows it
     */
    abstract String getTitle();

    /**
     * @return the view of the page's layout with the given id, or null when the page has no view (yet)
     */
    protected View findViewById( int id )
    {
        View view = getView();
        return view != null ? view.findViewById( id ) : null;
    }
}
