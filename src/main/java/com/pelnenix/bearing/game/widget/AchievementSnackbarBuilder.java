/*
 * Shows an achievement notice as a Material snackbar whose text is built from the achievement's
 * points, title and tip. show() creates the snackbar with a dismiss action, allows up to three
 * text lines and applies theme colours. It then replaces the indefinite length with the
 * achievement's display time before showing the snackbar. The snackbar is kept in a field so the
 * dismiss handler can reach it.
 */
package com.pelnenix.bearing.game.widget;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;
import com.google.android.material.snackbar.Snackbar;

public class AchievementSnackbarBuilder {

    private Snackbar snackbar;
    private Achievement achievement;

    public AchievementSnackbarBuilder(Achievement achievementToDisplay) {
        this.achievement = achievementToDisplay;
    }

    public Snackbar show(View view) {

        snackbar = Snackbar
                .make(view, getSnackbarText(view), Snackbar.LENGTH_INDEFINITE)
                .setAction(ApplicationDelegate.getContext().getString(R.string.universal_dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is assigned before the snackbar can be shown or clicked.
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                }
            });

        View v = snackbar.getView();
        TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);

        snackbar.getView().setBackgroundColor(view.getResources().getColor(R.color.list_section_header_base));

        // The cast to int drops any part that does not fit, and Snackbar reads a positive duration
        // as milliseconds, overriding the LENGTH_INDEFINITE passed to make.
        int duration = (int) achievement.getDisplayTime();

        snackbar.setActionTextColor(view.getResources().getColor(R.color.list_section_header_text));
        snackbar.setDuration(duration);
        snackbar.show();

        return snackbar;
    }

    public SpannableStringBuilder getSnackbarText(View view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Format the points, make them bold and change the color.
        int start = 0;
        int end = 0;

        builder.append(achievement.getDisplayPoints());
        builder.append(" ");
        builder.append(ApplicationDelegate.getContext().getString(R.string.points));
        end = builder.length();
        // With display points "50", both spans cover "50 " plus the points label, and the
        // exclusive flags keep text appended later out of these spans.
        builder.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.list_section_header_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Format the title as well as the tip.
        start = builder.length();
        builder.append("   ");
        builder.append(achievement.getTitle());
        builder.append(" ");
        builder.append(achievement.getTip());
        end = builder.length();
        builder.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.list_section_header_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

}
