/*
 * Colors progress bars with a given color or with one of two color resources. The indeterminate
 * methods put an SRC_IN filter on a mutated copy of the indeterminate drawable. The determinate
 * methods set tint lists on the progress layer and on a grey background track. The WithEventTheme
 * and WithAppTheme variants first pass verifyProgressBarResources, which logs and stops unless the
 * bar's resources are a ResourceProxy. They then read list_section_header_base or app_button_color
 * and delegate.
 */
package com.pelnenix.view.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.util.CCLogger;

public class ProgressUtil
{
    private static final String TAG = ProgressUtil.class.getSimpleName();

    public static void themeIndeterminateProgressBar(ProgressBar progressBar, int progressColor)
    {
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null)
        {
            // mutate() keeps the filter on this bar's drawable instead of on state shared with
            // other bars built from the same resource. SRC_IN paints the color only where the
            // drawable is opaque, keeping its shape.
            progressBar.getIndeterminateDrawable()
                    .mutate()
                    .setColorFilter(
                            progressColor,
                            PorterDuff.Mode.SRC_IN);
        }
        else
        {
            // Reached for a null bar or a bar without an indeterminate drawable. The bar is left
            // unchanged.
            CCLogger.error(TAG, "Unable to get indeterminate drawable, unable to set color on progress bar");
        }
    }

    public static void themeIndeterminateProgressBarWithEventTheme(ProgressBar progressBar)
    {
        if (!verifyProgressBarResources(progressBar))
            return;

        int progressColor = progressBar.getResources().getColor(R.color.list_section_header_base);
        themeIndeterminateProgressBar(progressBar, progressColor);;
    }

    public static void themeIndeterminateProgressBarWithAppTheme(ProgressBar progressBar)
    {
        if (!verifyProgressBarResources(progressBar))
            return;

        int progressColor = progressBar.getResources().getColor(R.color.app_button_color);
        themeIndeterminateProgressBar(progressBar, progressColor);
    }

    /**
     * There is no null check here, so progressBar must be non-null, unlike in the indeterminate
     * method.
     */
    public static void themeDeterminateProgressBar(ProgressBar progressBar, int progressColor)
    {
        // Tint both the background track and the progress layer
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(progressBar.getResources().getColor(R.color.cc_medium_grey)));
        progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        // A ColorStateList from valueOf holds one color for every state.
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
        progressBar.setProgressTintMode(PorterDuff.Mode.SRC_IN);
    }

    public static void themeDeterminateProgressBarWithEventTheme(ProgressBar progressBar)
    {
        if (!verifyProgressBarResources(progressBar))
            return;

        int progressColor = progressBar.getResources().getColor(R.color.list_section_header_base);
        themeDeterminateProgressBar(progressBar, progressColor);
    }

    public static void themeDeterminateProgressBarWithAppTheme(ProgressBar progressBar)
    {
        if (!verifyProgressBarResources(progressBar))
            return;

        int progressColor = progressBar.getResources().getColor(R.color.app_button_color);
        themeDeterminateProgressBar(progressBar, progressColor);
    }

    private static boolean verifyProgressBarResources(ProgressBar progressBar)
    {
        if (progressBar == null || progressBar.getResources() == null)
        {
            CCLogger.error(TAG, "ProgressBar or resources is null, unable to theme");
            return false;
        }

        // Colors are only read through a ResourceProxy. Any other Resources type is rejected and
        // logged, and the caller skips theming.
        if (!(progressBar.getResources() instanceof ResourceProxy))
        {
            CCLogger.error(TAG, "getResources() did not return a supported type");
            return false;
        }

        return true;
    }
}
