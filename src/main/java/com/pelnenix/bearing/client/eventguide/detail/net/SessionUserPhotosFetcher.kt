/*
 * Fetches the user photos of one session over HTTP and reports the outcome only as local
 * broadcasts. fetchPhotosFor starts a coroutine that builds the gallery URL, waits for the
 * response, and then either parses the JSON into Asset objects or forwards an error message.
 * Success and failure each use their own broadcast action and extra key. Listeners must register
 * with LocalBroadcastManager before calling, since the returned Job carries no data.
 */
package com.pelnenix.bearing.client.eventguide.detail.net

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Asset
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.date.DateUtility

import java.util.ArrayList

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance owns an IO-dispatcher scope with its own Job, so every fetch started here runs off
 * the main thread under that shared parent Job.
 */
class SessionUserPhotosFetcher : CoroutineScope by CoroutineScope(Dispatchers.IO) + Job() + CoroutineName("SessionUserPhotosFetcher") {

    fun fetchPhotosFor(sessionOid: String?) = launch {

        // Null, empty or whitespace-only oids fail fast with the failed broadcast and make no
        // network call.
        if (sessionOid.isNullOrBlank()) {
            notifyOfError("Failed to fetch photos - invalid session oid")
            return@launch
        }

        // The wait for the response happens on the IO dispatcher, which keeps it off the main
        // thread.
        val result = CompassHttpClient.getInstance().get(getUrlForOid(sessionOid), null, null).waitForResponse()

        when (result) {
            is JsonHttpResult -> result.json?.let(::parsePhotos)
            is ErrorHttpResult -> {
                // Falls back to a fixed message when the error has no hub message, so listeners
                // always receive non-null text.
                val hubError = result.error?.hubErrorMessage ?: "Unexpected Error"
                CCLogger.error(TAG, "fetchPhotosFor", "Failed to fetch photos, hubError : $hubError")
                notifyOfError(hubError)
            }
        }
    }

    /**
     * The list travels as a parcelable ArrayList extra, so Asset has to stay Parcelable for this
     * call to compile.
     */
    private fun notifyOfSuccess(assets: ArrayList<Asset>) {
        val intent = Intent().apply {
            action = "com.pelnenix.fetchPhotosFinished"
            putParcelableArrayListExtra("com.pelnenix.fetchPhotosAssets", assets)
        }
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    private fun notifyOfError(error: String) {
        val intent = Intent().apply {
            action = "com.pelnenix.fetchPhotosFailed"
            putExtra("com.pelnenix.fetchPhotosError", error)
        }
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    /**
     * A missing key or a non-object element throws JSONException, which discards the whole batch
     * and sends one failure instead of a partial list.
     */
    private fun parsePhotos(result: JSONObject) {

        try {

            val photosArray = result.getJSONArray("photos")
            val assets = ArrayList<Asset>(photosArray.length())

            for (i in 0 until photosArray.length()) {
                assets += jsonToAsset(photosArray.getJSONObject(i))
            }

            notifyOfSuccess(assets)

        } catch (e: JSONException) {
            // The failure text embeds the full response JSON, and listeners receive that same
            // text.
            val logMessage = "Unable to parse photos for result = $result"
            CCLogger.error(TAG, "parsePhotos", logMessage, e)
            notifyOfError(logMessage)
        }
    }

    /**
     * For oid abc123 the result is the V3 gallery base URL with abc123 appended as one path
     * segment.
     */
    private fun getUrlForOid(sessionOid: String): String {

        val urlBuilder = CompassUriBuilder(CompassUriBuilder.UrlType.V3_GALLERY_URL).appendPath(sessionOid)

        return urlBuilder.build().toString()
    }

    private fun jsonToAsset(photo: JSONObject): Asset {
        val asset = Asset()

        asset.oid = photo.getString("oid")
        // Every parsed photo is tagged IMAGE_USER, whatever its JSON contains.
        asset.assetType = "IMAGE_USER"
        asset.assetUrl = photo.getString("asset_url")
        asset.assetPath = photo.getString("asset_path")
        asset.thumbnailUrl = photo.getString("asset_thumb_url")
        asset.thumbnailPath = photo.getString("asset_thumb_path")
        asset.caption = photo.getString("caption")
        asset.entityRecordOid = photo.getString("entity_oid")
        asset.entityTableName = photo.getString("entity_type")
        asset.createdAt = DateUtility.stringToDate(photo.getString("created_at"))
        asset.updatedAt = DateUtility.stringToDate(photo.getString("updated_at"))

        return asset
    }

    companion object {
        private val TAG = SessionUserPhotosFetcher::class.java.simpleName
    }
}
