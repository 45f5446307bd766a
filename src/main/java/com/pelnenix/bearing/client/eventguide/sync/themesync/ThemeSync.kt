/*
 * Downloads the event theme JSON from the server, compares its colors and images with the stored
 * theme, replaces changed image assets on disk and saves the new theme. sync calls
 * getThemeFromServer, which blocks on the request and passes the JSON to updateThemes. Colors are
 * compared at once, and if they differ the theme is saved and broadcast immediately. Image work
 * runs in a coroutine held in job: compareAndUpdate deletes replaced custom files, emits one
 * download Flow per new or changed image and counts affected keys in changes. When the downloads
 * finish, UpdateThemesErrorHandler saves the theme if only images changed.
 */
package com.pelnenix.bearing.client.eventguide.sync.themesync

import android.content.Intent
import android.os.Messenger
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Theme
import com.pelnenix.bearing.client.util.file.FilesystemUtil
import com.pelnenix.bearing.client.util.resource.BucketUtil
import com.pelnenix.bearing.client.util.resource.ResourceProxy
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.JSONHelper
import com.pelnenix.util.coroutines.Dispatchers
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.RequestFuture
import com.pelnenix.bearing.net.httpclient.NetworkQueue

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion

import org.json.JSONException
import org.json.JSONObject

/**
 * A sync class that pulls down the theme and icons from the server.
 */
class ThemeSync(private val interrupt: AtomicBoolean) : ISyncTask, CoroutineScope {
    /**
     * Built anew on each access from the Default dispatcher and a name; launched work is tracked
     * only through job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + CoroutineName("ThemeSync")
    /**
     * Coroutine from the latest updateThemes call; null before any update and after interrupt
     * clears it.
     */
    private var job: Job? = null

    @Throws(InterruptedException::class)
    override fun sync(replyTo: Messenger?) {
        // Checked once before the request: with the flag set, interrupt either throws (no job yet)
        // or cancels an earlier job and lets this sync continue.
        checkInterrupt()
        getThemeFromServer(replyTo)
    }

    @Throws(InterruptedException::class)
    override fun sync() {
        sync(null)
    }

    override fun interrupt() {
        // With no job to cancel this throws instead, so a second interrupt in a row always throws
        // InterruptedException.
        job?.cancel("interrupted ThemeSync") ?: throw InterruptedException()
        job = null
    }

    fun checkInterrupt() {
        if (interrupt.get()) {
            interrupt()
        }
    }

    @Throws(InterruptedException::class)
    private fun getThemeFromServer(replyTo: Messenger?) {
        val uri = CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_THEME).toString()
        // An empty theme URI reports done without contacting the server.
        if (TextUtils.isEmpty(uri)) {
            return SyncTaskHelper.sendDoneMessage(this, replyTo)
        }
        // Blocks the calling thread until the response arrives.
        val httpResult = CompassHttpClient.getInstance().get(uri, null, null).waitForResponse()
        // make sure if there was an error, we didn't just overwrite the current theme
        if (httpResult is JsonHttpResult) {
            updateThemes(httpResult.json)
        }
        // Sent once updateThemes returns, which can be before the image downloads in job have
        // finished.
        SyncTaskHelper.sendDoneMessage(this, replyTo)
    }

    private fun updateThemes(newThemeJson: JSONObject?) {
        if (newThemeJson == null) { return }
        // The stored theme is read before any save, so both comparisons run against the old
        // values.
        val currentTheme = Theme.getThemeAsJson()
        val themeColors = getAllThemedColors(currentTheme)
        val newColors = getAllThemedColors(newThemeJson)
        // If either side has no colors object, didThemeColorsChange returns true and the theme is
        // saved.
        val colorsUpdated = didThemeColorsChange(themeColors, newColors)
        // download changed images in the background; the theme is saved once they are done
        job = launch {
            // The outer flow runs only when collected here. filterNotNull drops images whose
            // download could not be set up, and flattenMerge runs the downloads concurrently.
            // onCompletion receives null on success or the failure, and catch then swallows that
            // failure. Bytes are written straight to the final asset path, not to the .tmp file.
            compareAndUpdate(getAllThemedImages(currentTheme), getAllThemedImages(newThemeJson))
                    .filterNotNull()
                    .flattenMerge()
                    .onCompletion { e ->
                        UpdateThemesErrorHandler(this@ThemeSync, colorsUpdated, newThemeJson).onError(e)
                    }
                    .catch { }
                    .collect { (imageBytes, assetPath) ->
                        File(assetPath).writeBytes(imageBytes)
                    }
        }
        // Saved without waiting for the image downloads; UpdateThemesErrorHandler skips its own
        // save when colorsUpdated is true.
        if (colorsUpdated) {
            saveTheme(newThemeJson)
            Theme.refreshCachedThemeJson()
            LocalBroadcastManager
                    .getInstance(ApplicationDelegate.getContext())
                    .sendBroadcast(Intent("com.pelnenix.themeUpdated"))
        }
    }

    /**
     * Internal so UpdateThemesErrorHandler can call it; a failed save is logged and not rethrown.
     */
    internal fun saveTheme(themeJson: JSONObject) {
        val eventTheme = Theme.getEventTheme()
        eventTheme.setColThemeJson(themeJson.toString())
        try {
            eventTheme.save()
        } catch (exception: Exception) {
            CCLogger.error(TAG, "saveTheme", "failed to save new theme!")
        }
    }

    /**
     * Returns theme.images, or null when any level is missing or not an object.
     */
    internal fun getAllThemedImages(rawThemeJson: JSONObject?): JSONObject? {
        try {
            return rawThemeJson?.optJSONObject("theme")?.optJSONObject("images")
        } catch (error: JSONException) {
            CCLogger.error(
                    ResourceProxy::class.java,
                    "getDrawableAssetJsonForKey",
                    "failed to parse. $error")
        }
        return null
    }

    /**
     * Reset by compareAndUpdate but incremented only while its flow is collected, so it is read by
     * the handler after completion; it counts new, changed and removed image keys.
     */
    internal var changes = 0

    /**
     * Same lookup as getAllThemedImages, for theme.colors.
     */
    private fun getAllThemedColors(rawThemeJson: JSONObject?): JSONObject? {
        try {
            return rawThemeJson?.optJSONObject("theme")?.optJSONObject("colors")
        } catch (error: JSONException) {
            CCLogger.error(
                    ResourceProxy::class.java,
                    "getColorJsonForKey",
                    "failed to parse. $error")
        }
        return null
    }

    /**
     * Compares every key from either side. A value that is not a JSON object reads as null on both
     * sides and counts as unchanged. Example: A has "primary" and B does not, so compare gives
     * IMAGE_REMOVED and the result is true.
     */
    private fun didThemeColorsChange(jsonA: JSONObject?, jsonB: JSONObject?): Boolean {
        if (jsonA == null || jsonB == null) return true
        val keys = mutableSetOf<String>()
        val keysA = jsonA.keys()
        val keysB = jsonB.keys()
        while (keysA.hasNext()) {
            keys.add(keysA.next())
        }
        while (keysB.hasNext()) {
            keys.add(keysB.next())
        }
        return !keys.all {
            val valueA = jsonA.optJSONObject(it)
            val valueB = jsonB.optJSONObject(it)
            return@all compare(valueA, valueB) == ThemeComparisonResult.NO_CHANGE
        }
    }

    /**
     * Compare values, remove old assets and emit a download Flow for each new or changed one.
     * Emitting a null output is OK.
     *
     * Errors should be caught downstream.
     */
    suspend fun compareAndUpdate(jsonA: JSONObject?, jsonB: JSONObject?): Flow<Flow<Pair<ByteArray, String>>?> {
        // Keys are gathered eagerly, but the comparisons and deletions happen lazily when the
        // returned flow is collected, in HashSet order.
        val keys = HashSet<String>()
        addKeys(jsonA, keys)
        addKeys(jsonB, keys)
        changes = 0

        @Suppress("KotlinConstantConditions")
        return flow {
            keys.forEach {
                val valueA = jsonA?.optJSONObject(it)
                val valueB = jsonB?.optJSONObject(it)
                val comparison = compare(valueA, valueB)
                when (comparison) {
                    ThemeComparisonResult.NEW_IMAGE -> {
                        // A key only in the new theme: download only.
                        changes++
                        emit(enqueueImage(jsonB?.optJSONObject(it)))
                    }
                    ThemeComparisonResult.IMAGE_REMOVED -> {
                        // A key only in the old theme: delete the local custom file and emit
                        // nothing.
                        changes++
                        removeImage(valueA)
                    }
                    ThemeComparisonResult.IMAGE_CHANGED -> {
                        // The old file is removed before the replacement download is emitted.
                        changes++
                        removeImage(valueA)
                        emit(enqueueImage(jsonB?.optJSONObject(it)))
                    }
                    ThemeComparisonResult.NO_CHANGE -> {}
                }
            }
        }
    }

    /**
     * Returns a cold flow that, on the IO dispatcher, makes one binary request and emits the bytes
     * with the final asset path. Null means the image is skipped.
     */
    private fun enqueueImage(imageJson: JSONObject?): Flow<Pair<ByteArray, String>>? {
        if (imageJson == null) return null
        val relativePath = imageJson.optString("path")
        // Rejects any ".." segment split on either slash, e.g. "icons/../x.png".
        if (containsParentReference(relativePath)) {
            CCLogger.error(TAG, "enqueueImage", "asset path leaves the asset folder. " +
                    "File will not be downloaded. path=$relativePath")
            return null
        }
        val assetPath = FilesystemUtil.getFullLocalPathFor(relativePath)
        val assetUrl = BucketUtil.parseBucketFlag(imageJson.optString("uri"))
        // An empty local path or URL falls through to the null return below.
        if (!TextUtils.isEmpty(assetPath) && !TextUtils.isEmpty(assetUrl)) {
            val tempPath = "$assetPath.tmp"
            val localTempFile = File(tempPath)
            if (localTempFile.parentFile == null) {
                CCLogger.error(TAG, "enqueueImage", "failed to get local file. " +
                        "File will not be downloaded. tempPath=$tempPath")
                return null
            } else {
                // Creates the asset folder and an empty .tmp file beside the asset before any
                // download starts.
                localTempFile.parentFile.mkdirs()
            }
            try {
                localTempFile.createNewFile()
            } catch (e: IOException) {
                CCLogger.error(TAG, "enqueueImage", "failed to create temp file. " +
                        "File will not be downloaded. tempPath=$tempPath")
                return null
            }
            return flow {
                val future = RequestFuture.newFuture<ByteArray>()
                val binaryRequest = NetworkQueue.CCBinaryRequest(assetUrl, future, future)
                val defaultRetryPolicy =
                    DefaultRetryPolicy(8000, 0, 1f)
                binaryRequest.setRetryPolicy(defaultRetryPolicy)
                NetworkQueue.getInstance().addToRequestQueue(binaryRequest)

                var imgBytes: ByteArray? = null
                try {
                    // Waits 1 ms longer than the request timeout. Failures are logged and
                    // rethrown, ending the merged flow and reaching the handler as a non-null
                    // throwable.
                    imgBytes = future[8001, TimeUnit.MILLISECONDS]
                } catch (e: Exception) {
                    if (e is TimeoutException) {
                        CCLogger.error(TAG, "enqueueImage", "request for asset timed out", e)
                    }else if (e is InterruptedException || e is ExecutionException) {
                        CCLogger.error(TAG, "enqueueImage", "request for asset failed", e)
                    }
                    throw e
                }
                // Null bytes emit nothing, so that asset is left unwritten.
                if (imgBytes != null) {
                    emit(Pair(imgBytes, assetPath))
                }
            }.flowOn(Dispatchers.IO)
        }
        return null
    }

    /**
     * Only images marked custom are deleted. A missing or non-boolean flag is logged and treated
     * as not custom.
     */
    private fun removeImage(imageJson: JSONObject?) {
        if (imageJson == null) { return }
        var isCustom = false
        try {
            isCustom = imageJson.getBoolean("custom")
        } catch (jsonEx: JSONException) {
            CCLogger.warn(TAG, "removeImage: failed to detect if icon is custom.  " +
                    "assuming not.  json=$imageJson")
        }
        if (isCustom) {
            val relativePath = imageJson.optString("path")
            if (TextUtils.isEmpty(relativePath)) { return }
            if (containsParentReference(relativePath)) {
                CCLogger.warn(TAG, "removeImage", "asset path leaves the asset folder: $relativePath")
                return
            }
            val filePath = FilesystemUtil.getFullLocalPathFor(relativePath)
            if (TextUtils.isEmpty(filePath)) { return }
            val file = File(filePath)
            if (file.exists()) {
                CCLogger.verbose(TAG, "removeImage: ", "deleted icon at $filePath")
                if (!file.delete()) {
                    CCLogger.warn(TAG, "removeImage", "Failed to delete asset at path $filePath")
                }
            }
        }
    }

    /**
     * True for any path segment exactly "..", whether separated by '/' or '\'.
     */
    private fun containsParentReference(path: String): Boolean =
            path.split('/', '\\').any { it == ".." }

    /**
     * Adds every top-level key of keySource; a null source adds nothing.
     */
    private fun addKeys(keySource: JSONObject?, allKeys: MutableSet<String>) {
        if (keySource == null) { return }
        val itr = keySource.keys()
        allKeys.addAll(itr.asSequence())
    }

    /**
     * Both null gives NO_CHANGE, only A null gives NEW_IMAGE, only B null gives IMAGE_REMOVED, and
     * equal JSON gives NO_CHANGE. Anything else is IMAGE_CHANGED.
     */
    fun compare(valueA: JSONObject?, valueB: JSONObject?): ThemeComparisonResult {
        when {
            valueA == null && valueB == null -> {
                return ThemeComparisonResult.NO_CHANGE
            }
            valueA == null -> {
                return ThemeComparisonResult.NEW_IMAGE
            }
            valueB == null -> {
                return ThemeComparisonResult.IMAGE_REMOVED
            }
            JSONHelper.jsonEquals(valueA, valueB) -> {
                return ThemeComparisonResult.NO_CHANGE
            }
        }
        return ThemeComparisonResult.IMAGE_CHANGED
    }

    enum class ThemeComparisonResult {
        NO_CHANGE,
        NEW_IMAGE,
        IMAGE_CHANGED,
        IMAGE_REMOVED
    }

    companion object {
        /**
         * Log tag, also used by UpdateThemesErrorHandler.
         */
        val TAG: String = ThemeSync::class.java.simpleName
    }
}
