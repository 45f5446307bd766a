/*
 * Tints AppCompat toolbar parts to one foreground color. colorizeToolbar sets the title, subtitle
 * and background at once, then posts a task that walks the toolbar's direct children. In that
 * task, image buttons get their drawable tinted, and the items of an ActionMenuView get their
 * compound drawables tinted and their text recolored. The task ends by calling
 * setOverflowButtonColor, which waits for a layout pass, finds the overflow button by the
 * AppCompat overflow content description and applies the same filter. The SRC_ATOP filter used by
 * tintIcon keeps each drawable's alpha and replaces its color.
 */
package com.pelnenix.view.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class MenuStyleHelper {

    public static void tintIcon(Drawable icon, int color) {
        if (icon == null) {
            return;
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintDrawerUpButton(Toolbar toolbarView, int backButtonColor) {
        ImageButton upButton = getDrawerUpButton(toolbarView);
        if (upButton != null) {
            tintIcon(upButton.getDrawable(), backButtonColor);
        }
    }

    /**
     * Returns the first ImageButton among the toolbar's direct children, or null if there is none.
     * The toolbar must not be null.
     */
    public static ImageButton getDrawerUpButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton) child;
            }
        }
        return null;
    }

    public static void colorizeToolbar(final Toolbar toolbarView, final int foregroundColor,
                                       final int backgroundColor, final Activity activity) {
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        toolbarView.setTitleTextColor(foregroundColor);
        toolbarView.setSubtitleTextColor(foregroundColor);
        toolbarView.setBackgroundColor(backgroundColor);

        // The no-argument Handler uses the calling thread's Looper, so this must be called on a
        // thread that has one. The task runs after the current message finishes but ahead of other
        // queued messages.
        new Handler().postAtFrontOfQueue(new Runnable() {
            public void run() {
                for (int i = 0; i < toolbarView.getChildCount(); i++) {
                    final View view = toolbarView.getChildAt(i);

                    if (view instanceof ImageButton) {
                        final ImageButton v = (ImageButton) view;
                        tintIcon(v.getDrawable(), foregroundColor);
                        v.invalidate();
                    }

                    if (view instanceof ActionMenuView) {
                        for (int j = 0; j < ((ActionMenuView) view).getChildCount(); j++) {
                            final View innerView = ((ActionMenuView) view).getChildAt(j);
                            if (innerView instanceof ActionMenuItemView) {
                                // Only non-null sides are tinted, and the item is redrawn after
                                // each one.
                                for (int k = 0; k < ((ActionMenuItemView) innerView).getCompoundDrawables().length; k++) {
                                    if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                        tintIcon(((ActionMenuItemView) innerView).getCompoundDrawables()[k], foregroundColor);
                                        innerView.invalidate();
                                    }
                                }
                                ((ActionMenuItemView) innerView).setTextColor(foregroundColor);
                            }
                            else if (innerView instanceof TextView) {
                                ((TextView) innerView).setTextColor(foregroundColor);
                            }
                        }
                    }
                }
                setOverflowButtonColor(activity, colorFilter);
            }
        });
    }

    /**
     * The overflow button may not be found yet, so the search runs on each global layout pass
     * until it succeeds.
     */
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                // Matches by content description against the localized AppCompat string, so an
                // overflow button with a different description is not found.
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // Nothing found yet. The listener stays registered and tries again on the next
                // layout.
                if (outViews.isEmpty()) {
                    return;
                }
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                // The listener is removed only after a match, so later layout passes no longer
                // search.
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    /**
     * Removes the listener from the view's current ViewTreeObserver.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
