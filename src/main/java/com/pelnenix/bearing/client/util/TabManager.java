package com.pelnenix.bearing.client.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnenix.view.util.StyleManager;

/**
 * Colours the tabs of a tab widget like the action bar: its background colour, and its title colour
 * for the labels (dimmed on the tabs not selected).
 */
public class TabManager {

    private static final float UNSELECTED_ALPHA = 0.7f;

    private final int backgroundColor;
    private final int titleColor;
    private final Resources resources;

    public TabManager(int backgroundColor, int titleColor, Resources resources) {
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.resources = resources;
    }

    public void theme(TabWidget tabWidget) {
        tabWidget.setBackgroundColor(backgroundColor);
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View tab = tabWidget.getChildTabViewAt(i);
            if (tab == null) {
                continue;
            }
            tab.setBackgroundColor(backgroundColor);
            View title = tab.findViewById(android.R.id.title);
            if (title instanceof TextView) {
                boolean selected = tab.isSelected();
                ((TextView) title).setTextColor(selected ? titleColor : StyleManager.applyAlpha(titleColor, UNSELECTED_ALPHA));
            }
        }
    }
}
