// Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger, no Maven artifact): a small
// rounded TextView drawn over the top-right corner of a target view. The target and the badge are put in a
// FrameLayout that takes the target's place in its parent (getParent() returns it). The badge starts hidden;
// callers show it with setVisibility and set its count with setText.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private final View target;
    private final GradientDrawable background = new GradientDrawable();

    /**
     * @param wrapTarget when true, the target is wrapped at once in the container holding the badge
     */
    public BadgeView(Context context, View target, boolean wrapTarget) {
        super(context);
        this.target = target;

        float density = context.getResources().getDisplayMetrics().density;
        int paddingH = (int) (5 * density);
        setPadding(paddingH, 0, paddingH, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(8 * density);
        background.setColor(Color.RED);
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setVisibility(View.GONE);

        if (wrapTarget) {
            wrap(context);
        }
    }

    private void wrap(Context context) {
        FrameLayout container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, targetParams);
        }
        container.addView(target);
        container.addView(this);
    }

    public View getTarget() {
        return target;
    }

    /**
     * Sets the distance in pixels between the badge and the top and right edges of the target.
     */
    public void setBadgeMargin(int badgeMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = badgeMargin;
        params.rightMargin = badgeMargin;
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        background.setColor(badgeColor);
        invalidate();
    }
}
