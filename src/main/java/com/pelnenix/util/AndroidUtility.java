/*
 * Holds static Android helpers, currently one that hides the soft keyboard.
 */
package com.pelnenix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for the Android framework.
 */
public final class AndroidUtility {

    private AndroidUtility() {
    }

    /**
     * Hides the soft keyboard of the activity, if it is shown.
     */
    public static void dismissKeyboard(Activity activity) {
        // A null activity is ignored, so callers need not check for it.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view's window token is used, so the keyboard can
            // still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
