package com.pelnenix.bearing.client.eventguide.sync.themesync

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Theme
import com.pelnenix.util.CCLogger

import org.json.JSONObject

/**
 * A convenience class to provide cleaner access to some properties.
 */
internal class UpdateThemesErrorHandler (
        private val themeSync: ThemeSync,
        private val colorsUpdated: Boolean,
        private val newThemeJson: JSONObject) {

    suspend fun onError(e: Throwable?) {
        // Throwables that are not Exceptions are not logged, and neither are
        // InterruptedExceptions.
        if (e is Exception && e !is InterruptedException) {
            CCLogger.error(ThemeSync.TAG, "updateThemes", "themesync failed", e)
        }

        // save the new theme for image changes, unless the color change already saved it
        if (e == null && !colorsUpdated && themeSync.changes > 0) {
            themeSync.saveTheme(newThemeJson)
            Theme.refreshCachedThemeJson()
            LocalBroadcastManager
                    .getInstance(ApplicationDelegate.getContext())
                    .sendBroadcast(Intent("com.pelnenix.themeUpdated"))
        }
    }
}
