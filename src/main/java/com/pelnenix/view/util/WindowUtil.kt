package com.pelnenix.view.util

import android.view.Window
import android.view.WindowManager

/**
 * Keeps the window's content out of screenshots and of the recent apps preview.
 */
fun preventScreenShots(window: Window?) {
    window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}
