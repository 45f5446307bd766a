package com.pelnenix.bearing.client.util.resource;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelnenix.view.IThemeable;

/**
 * Reads and replaces the image of a view waiting for a themed image: an image view's drawable,
 * a themeable view's themed image, or else the view's background.
 */
public final class ThemeableHelper {

    private ThemeableHelper() {
    }

    public static Drawable getPendingDrawable(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable();
        } else if (view instanceof IThemeable) {
            return ((IThemeable) view).getThemedImage();
        } else if (view != null) {
            return view.getBackground();
        }
        return null;
    }

    public static void setPendingDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view instanceof IThemeable) {
            ((IThemeable) view).setThemedImage(drawable);
        } else if (view != null) {
            view.setBackground(drawable);
        }
    }
}
