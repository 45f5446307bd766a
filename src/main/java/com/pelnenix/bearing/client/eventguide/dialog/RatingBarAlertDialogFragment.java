/*
 * Sets up a rating dialog: after the parent fragment builds the dialog and its root view, it fills
 * the StyledRatingBar from the "rating" argument and gives it an accessibility delegate so
 * TalkBack can announce the long-click action with a readable label.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.view.StyledRatingBar;

/**
 * (a subclass of AlertDialogFragment)
 * This adds an accessibility action for Talkback for StyledRatingBar
 */

public class RatingBarAlertDialogFragment extends AlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Without arguments there is no rating to show, so the bar is left untouched and gets no
        // delegate.
        if(getArguments() != null) {
            StyledRatingBar dialogRating = (StyledRatingBar) rootView.findViewById(R.id.view_session_detail_main_ratingbar_dialog);
            if (dialogRating != null) {
                // Bundle.getInt yields 0 if "rating" is absent, which shows an empty bar.
                dialogRating.setRating(getArguments().getInt("rating"));
                // The delegate keeps the default node info from super and only adds a long-click
                // action labelled with the rating dialog text, so screen readers offer that label
                // for the long-press gesture.
                ViewCompat.setAccessibilityDelegate(dialogRating, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(v, info);
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat action =
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                                        v.getResources().getString(R.string.session_detail_rating_dialog_text));
                        info.addAction(action);
                    }
                });
            }
        }
        return dialog;
    }
}
