/*
 * Routes a menu item id to the matching callback on an actions object held only weakly, so this
 * handler does not keep that object alive. Construct it with the actions, then call
 * handleMenuItemSelection for each selection; the boolean result reports whether the id was
 * consumed.
 */
package com.pelnenix.bearing.widget;

import com.pelnenix.bearing.R;

import java.lang.ref.WeakReference;

/**
 * Dispatches menu item selections to a weakly referenced {@link MenuItemSelectionActions}.
 */
public class MenuItemSelectionHandler {

    /**
     * Set only in the constructor; get() returns null once the actions object has been garbage
     * collected.
     */
    private WeakReference<MenuItemSelectionActions> actionsRef;

    public interface MenuItemSelectionActions {
        void showDiagnosticTool();

        void showMyBadge();

        void showSettings();

        void showProfileSettings();

        void logOut();

        void logIn();

        void backToAllEvents();
    }

    public MenuItemSelectionHandler(MenuItemSelectionActions actions) {
        this.actionsRef = new WeakReference<>(actions);
    }

    public boolean handleMenuItemSelection(int itemId) {
        MenuItemSelectionActions actions = actionsRef.get();
        // Once the actions object is gone, every selection goes unhandled and returns false rather
        // than throwing.
        if (actions == null) {
            return false;
        }

        // Each matched id invokes exactly one callback and returns true.
        switch (itemId) {
            case R.id.action_diagnostic_tools:
                actions.showDiagnosticTool();
                return true;
            case R.id.action_my_badge:
                actions.showMyBadge();
                return true;
            case R.id.action_settings:
                actions.showSettings();
                return true;
            case R.id.action_profile_setting:
                actions.showProfileSettings();
                return true;
            case R.id.action_signin:
                actions.logIn();
                return true;
            case R.id.action_signout:
                actions.logOut();
                return true;
        }
        // Ids that match no case return false, signalling that the selection was not consumed.
        return false;
    }
}
