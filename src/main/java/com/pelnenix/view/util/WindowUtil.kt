package com.pelnenix.view.util

import android.view.Window
import android.view.WindowManager
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.global.helper.PreferencesHelper

/**
 * Keeps the window's content out of screenshots and of the recent apps preview, unless screenshots of
 * secure windows are allowed (the diagnostic tools' setting).
 */
fun preventScreenShots(window: Window?) {
    if (window == null || PreferencesHelper.getIsScreenshotEnabledOnSecureWindow(window.context.getString(R.string.cc_environment))) return
    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}
