/*
 * Base fragment for tabbed screens. It restores the selected tab index from saved state and colors
 * the tab bar using the hosting activity's action bar colors. A subclass layout must contain a
 * FragmentTabHost with the id android.R.id.tabhost; the notification badge view is looked up but
 * may be absent. The hosting activity must be an AViewController for theming to work.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.util.TabManager;

public abstract class ThemeUpdateableTabbedFragment extends ThemeUpdateableFragment {

    protected FragmentTabHost tabHost;
    protected TextView        notificationsCountView;
    /**
     * Defaults to 0, the first tab, when there is no saved state.
     */
    private int               tab = 0;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationsCountView = (TextView) view.findViewById(R.id.notifications_badge_count);
        // On the first creation of this fragment's view, tabHost is still null here, so
        // updateTheme returns without theming anything.
        updateTheme();

        // Restore last selected tab
        if (savedInstanceState != null && savedInstanceState.containsKey("tab")) {
            this.tab = savedInstanceState.getInt("tab");
        }

        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);

        // Set the selected tab.
        tabHost.setCurrentTab(tab);

    }

    @Override
    protected void updateTheme(){
        if(tabHost == null){
            return;
        }

        // The activity is cast to AViewController; any other activity type throws
        // ClassCastException.
        int actionBarBackgroundColor = ((AViewController)getActivity()).getActionBarBackgroundColor();
        int actionBarTitleColor = ((AViewController)getActivity()).getActionBarTitleColor();
        final TabManager tabManager = new TabManager(actionBarBackgroundColor,
                                                    actionBarTitleColor,
                                                    getResources());
        TabWidget tabWidget = tabHost.getTabWidget();

        // Theming is skipped when the host has no tab widget.
        if (tabWidget != null) {
            tabManager.theme(tabWidget);
        }


    }
}
