/*
 * Connects bookmark buttons in list cells to bookmark state and to the server. initButton puts a
 * BookmarkMetadata tag on a button. loadBookmark then stores the row's oid in that tag, sets the
 * button's selected state from the row JSON and attaches a BookmarkListener. When the button is
 * clicked, the listener asks an access handler to redirect to login, toggles the bookmark, logs a
 * metric, flips the row's favoriteOid and refreshes the adapter. The companion functions handle
 * the network side: they send a POST or DELETE to the V3 bookmark URL as a retryable request tied
 * to the selected event.
 */
package com.pelnenix.bearing.client.eventguide.bookmark

import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.FragmentActivity

import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Bookmark
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.sync.DeletedItem
import com.pelnenix.bearing.client.navigation.access.AccessHandler
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.analytics.TrackedActionType
import com.pelnenix.util.analytics.TrackedParameterContext
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class BookmarkHelper(
    val context: FragmentActivity? = null, val tableName: String? = null,
    val buttonResource: Int = 0
) {
    var accessHandler: AccessHandler? = null

    fun isBookmark(item: JSONObject?): Boolean {
        // A row counts as bookmarked when favoriteOid is present and not JSON null. A missing key
        // also counts as not bookmarked.
        return item != null && !item.isNull("favoriteOid")
    }

    fun toggleBookmark(oid: String?): Boolean {
        // A null or empty oid returns false without calling Bookmark. Otherwise the table is the
        // constructor's tableName, which may be null.
        return if (oid != null && oid.isNotEmpty()) Bookmark.toggleBookmark(tableName, oid) else false
    }

    fun initButton(bookmark: ImageButton) {
        // loadBookmark needs this tag. A button that never went through initButton makes
        // loadBookmark return false.
        bookmark.tag = BookmarkMetadata()
    }

    /**
     * Note, item should have the key favoriteOid in it or method will fail
     */
    fun loadBookmark(bookmarkButton: ImageButton?, item: JSONObject?, adapter: ADataSourceAdapter): Boolean {
        if (bookmarkButton == null || item == null || !item.has("favoriteOid")) {
            return false
        }
        val metadata = bookmarkButton.tag as BookmarkMetadata?
        return if (metadata == null) {
            false
        } else {
            // optString gives an empty string when the row has no oid, and toggleBookmark then
            // returns false for that row.
            metadata.oid = item.optString("oid")
            bookmarkButton.isSelected = isBookmark(item)
            // Each reload binds a new listener to the reused button, so a click acts on the row
            // that was loaded last, not on an earlier one.
            bookmarkButton.setOnClickListener(BookmarkListener(adapter, item))
            true
        }
    }

    private fun notifyActivityTrackChanged() {
        val event = Event.getSelectedEvent()

        if (event != null) {
            val context = ApplicationDelegate.getContext()
            val cr = context.contentResolver
            // Notifying the selected event's activity-tracks list URI lets its observers reload.
            // When no event is selected, nothing is notified.
            val uri = EventContentProvider.buildListUri(event, "activity-tracks").build()
            cr.notifyChange(uri, null)
        }
    }

    fun toggleBookmarkSingleAsync(tableName: String, oid: String, intentToBookmark: Boolean) {
        // Each call builds its own scope and Job, so nothing outside can cancel it. The Boolean
        // result of the bookmark call is dropped.
        CoroutineScope(CoroutineName("toggleBookmark") + Dispatchers.IO + Job()).launch {
            if (intentToBookmark) {
                bookmarkSingle(tableName, oid)
            } else {
                unBookmarkSingle(tableName, oid)
            }
        }
    }

    fun bookmarkSingle(tableName: String, oid: String): Boolean {
        // The change is announced before the create-and-sync call runs.
        notifyActivityTrackChanged()
        return Bookmark.createBookmarkAndSync(tableName, oid)
    }

    fun unBookmarkSingle(tableName: String, oid: String): Boolean {
        notifyActivityTrackChanged()
        return Bookmark.deleteBookmarkAndSync(tableName, oid)
    }

    companion object {
        private val TAG = BookmarkHelper::class.java.simpleName

        @JvmStatic
        fun toggleBookmark(bookmark: Bookmark, isBookmark: Boolean) {
            if (isBookmark) {
                sendPost(bookmark)
            } else {
                sendDelete(bookmark)
            }
        }

        @JvmStatic
        fun sendDelete(bookmark: Bookmark) {
            // The deletion is recorded as a DeletedItem before the local bookmark is removed. Only
            // after that is the DELETE sent to the bookmark URL with the oid appended.
            work("Deleting bookmark: $bookmark") {
                DeletedItem.from(bookmark).save()
                bookmark.delete()

                val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_BOOKMARK_URL).appendPath(bookmark.getOid()).toString()
                CompassHttpClient.getInstance().delete(url, null, null).retryable(Event.getSelectedEventOid()).dispatch(null)
            }
        }

        @JvmStatic
        fun sendPost(bookmark: Bookmark) {
            val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_BOOKMARK_URL).toString()
            // The body is the bookmark's syncable JSON, and the request is made retryable under
            // the selected event's oid.
            CompassHttpClient.getInstance().post(url, bookmark.getSyncable(), null as JSONObject?).retryable(Event.getSelectedEventOid()).dispatch(null)
        }

        @JvmStatic
        fun logMetric(created: Boolean, context: TrackedParameterContext, entityTableName: String?, entityOid: String?): TrackedActionType? {
            // Only a creation gets a type. For example, created=false leaves type null, so nothing
            // is logged and null is returned.
            var type: TrackedActionType? = null
            if (created) {
                type = TrackedActionType.EVENT_BOOKMARK_CREATED
            }
            if (type != null) {
                AnalyticsEngine.logBookmarkMetrics(type, context, entityTableName, entityOid)
            }
            return type
        }
    }

    inner class BookmarkListener(private var adapter: ADataSourceAdapter, private val item: JSONObject) : View.OnClickListener {

        override fun onClick(view: View) {
            // The handler is looked up by the "access_handler" tag only while the outer field is
            // null. It is then cached there and shared by every listener of this helper.
            if (accessHandler == null) {
                val fragmentManager = context?.supportFragmentManager
                val f = fragmentManager?.findFragmentByTag("access_handler")
                accessHandler = f as AccessHandler?
            }
            // The login redirect is requested on every click, before the toggle runs.
            accessHandler?.redirectToLoginPage(true, "loginToSyncBookmarks", null, null)

            handleBookmarkSelection(view as ImageButton)
            // The reason why we must updated the field in the JSONObject
            // is because more than likely the user may have scrolled through the list
            // and now the ListView/RecyclerView will either “recycle” or “unload” the cell containing
            // the button clicked earlier. At this point the BookmarkListener is associated with a different
            // bookmarkButton and the bookmarkMetadata contained in the listener will be invalid and
            // the bookmarkButton will not be selected properly.
            try {
                // The flag flips from JSON null to TRUE, and from anything else to NULL. For
                // example, a row holding "abc" becomes NULL, so isBookmark reads false on the next
                // load.
                val bool = if (item.opt("favoriteOid") == JSONObject.NULL)
                    java.lang.Boolean.TRUE
                else
                    JSONObject.NULL
                item.remove("favoriteOid")
                item.put("favoriteOid", bool)
            } catch (e: JSONException) {
                // Let's stay quiet
            }

            // The refresh makes rebound cells call loadBookmark again and read the flipped flag.
            adapter.notifyDataSetChanged()
        }

        private fun handleBookmarkSelection(bookmark: ImageButton) {
            // When the button has no metadata tag, the click changes nothing here.
            val metadata = bookmark.tag as BookmarkMetadata? ?: return
            val isBookmarkSelected_ = toggleBookmark(metadata.oid)
            logMetric(isBookmarkSelected_, TrackedParameterContext.ACTION_CONTEXT_LIST, tableName, metadata.oid)
            // The selected state follows the toggle's return value, not the JSON flip above.
            bookmark.isSelected = isBookmarkSelected_
        }
    }

    class BookmarkMetadata {
        var oid: String? = null

        constructor() {}

        constructor(oid: String?) {
            this.oid = oid
        }
    }
}
