/*
 * Sets the support action bar's elevation from the app_bar_elevation dimension when shown, or
 * no_elevation otherwise; activities that aren't AppCompatActivity, or that have no support action
 * bar, are left unchanged.
 */
package com.pelnenix.bearing.client.util

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.pelnenix.bearing.R

object ElevationUtility {
    @JvmStatic
    fun setToolbarElevation(activity: Activity, show: Boolean) {
        if (activity is AppCompatActivity) {
            if (show) {
                activity.supportActionBar?.elevation = activity.resources.getDimension(R.dimen.app_bar_elevation)
            } else {
                activity.supportActionBar?.elevation = activity.resources.getDimension(R.dimen.no_elevation)
            }
        }
    }
}
