package com.pelnenix.bearing.client.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActionBarMenuItemStyler
{
  public static TextView getStyledTextActionView(Activity activity,
    int textColorId, int selectedBgColorId, int backgroundBgColorId,
    View.OnClickListener onClickListener)
  {
    TextView textViewActionItem = new TextView(activity);
    textViewActionItem.setTextColor(textColorId);
    textViewActionItem.setTypeface(textViewActionItem.getTypeface(), Typeface.BOLD);

    // The caps height should be 14dp.
    // The following should get a text size that results in caps height being 14dp.
    // This may vary with content or device.
    textViewActionItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    textViewActionItem.setAllCaps(true);

    // Separate background colors for the pressed and normal states.
    StateListDrawable listDrawable = new StateListDrawable();
    ColorDrawable colorDrawableSelected =
      new ColorDrawable(activity.getResources().getColor(selectedBgColorId));
    listDrawable.addState(new int[]{android.R.attr.state_pressed},
      colorDrawableSelected);
    ColorDrawable colorDrawableNormal =
      new ColorDrawable(activity.getResources().getColor(backgroundBgColorId));
    listDrawable.addState(new int[]{}, colorDrawableNormal);
    textViewActionItem.setBackground(listDrawable);

    // Left and right padding is 10dp. Top and bottom padding is kept.
    int horizontalPadding = (int) (10 *
      activity.getResources().getDisplayMetrics().density + 0.5f);
    textViewActionItem.setPadding(horizontalPadding,
      textViewActionItem.getPaddingTop(), horizontalPadding,
      textViewActionItem.getPaddingBottom());

    // Specify layout params to fill the vertical space.
    textViewActionItem.setLayoutParams(
      new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    // Let's make sure the text item is centered, especially considering a single line.
    textViewActionItem.setGravity(Gravity.CENTER);

    textViewActionItem.setOnClickListener(onClickListener);

    // Truncate text longer than 10 characters with an ellipsis.
    InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter()
    {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
      {
        if (source.length() > 10)
          return source.subSequence(start, start + 10) + "\u2026";
        else
          return source;
      }
    };
    textViewActionItem.setFilters(FilterArray);

    return textViewActionItem;
  }
}
