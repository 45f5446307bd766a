package com.pelnenix.bearing.client.eventguide.grouprestriction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * Shown instead of a page whose content is restricted to groups the user is not in.
 */
public class RestrictedContentFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.empty_list_view, container, false );
        EmptyListViewHolder emptyView = new EmptyListViewHolder( view );
        emptyView.setIconDrawableRes( R.drawable.icon_alert );
        emptyView.setTitleText( getString( R.string.restricted_access_dialog_title ) );
        emptyView.setDescriptionText( getString( R.string.restricted_content_message ) );
        return view;
    }
}
