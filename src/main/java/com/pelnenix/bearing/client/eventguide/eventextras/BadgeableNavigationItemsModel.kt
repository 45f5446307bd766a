package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.view.util.ColorSetter
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * A section of the side navigation whose items carry badges (counts of pending things, e.g. unread messages).
 *
 * Subclasses count in [updateBadge] (on a background thread) and name the item by its nx url; the count is kept,
 * shown on the item and, while the section is collapsed, summed up on its header. The content URIs and local
 * broadcasts the subclasses listen to are released in [onStop].
 */
abstract class BadgeableNavigationItemsModel(
    resources: Resources,
    event: Event,
    private val uriChangeObserver: UriChangeObserver,
    broadcastManager: LocalBroadcastManager
) : NavigationItemsModel(resources, event) {

    private val uriObservers = mutableListOf<Pair<Uri, UriChangeObserver.ChangeObserver>>()
    private val broadcastReceivers = mutableListOf<Pair<LocalBroadcastManager, BroadcastReceiver>>()
    private val badgeCounts = mutableMapOf<String, Int>()

    protected fun addUriObserver(uri: Uri, changeObserver: UriChangeObserver.ChangeObserver) {
        uriChangeObserver.addUriObserver(uri, changeObserver)
        uriObservers.add(Pair(uri, changeObserver))
    }

    protected fun addBroadcastReceiver(
        broadcastManager: LocalBroadcastManager,
        action: String,
        receiver: BroadcastReceiver
    ) {
        broadcastManager.registerReceiver(receiver, IntentFilter(action))
        broadcastReceivers.add(Pair(broadcastManager, receiver))
    }

    /**
     * Counts (off the main thread) the badge of the item whose nx url is [nxUrl] and shows it.
     */
    protected fun updateBadge(nxUrl: String, block: suspend CoroutineScope.() -> Int) {
        launch {
            val count = try {
                withContext(Dispatchers.IO, block)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CCLogger.error(TAG, "updateBadge", "Unable to count the badge of $nxUrl", e)
                return@launch
            }

            badgeCounts[nxUrl] = count
            applyBadges(getItems())
            setChanged()
            notifyObservers()
        }
    }

    /**
     * Counts every badge of the section again; called whenever the items are built.
     */
    protected open fun updateAllBadges() {}

    /**
     * @return the sum of the badges of the section's items
     */
    fun getTotalBadgeCount(): Int = getItems().sumOf { badgeCountOf(it) }

    override fun onItemsBuilt(items: List<JSONObject>) {
        applyBadges(items)
        updateAllBadges()
    }

    private fun applyBadges(items: List<JSONObject>) {
        for (item in items) {
            val count = badgeCountOf(item)
            if (count > 0) {
                item.put(KEY_BADGE_TEXT, count.toString())
            } else {
                item.remove(KEY_BADGE_TEXT)
            }
        }
    }

    // The counts are named by the screen's url without its query ("nx://contacts" for "nx://contacts?listName=..").
    private fun badgeCountOf(item: JSONObject): Int {
        val itemUrl = item.optString(KEY_NX_URL)
        return badgeCounts.entries.firstOrNull { (nxUrl, _) ->
            itemUrl == nxUrl || itemUrl.startsWith("$nxUrl?")
        }?.value ?: 0
    }

    override fun bindHeaderView(
        inflater: LayoutInflater,
        convertView: View?,
        parent: ViewGroup,
        colorSetter: ColorSetter,
        isExpanded: Boolean
    ): View {
        val headerView = super.bindHeaderView(inflater, convertView, parent, colorSetter, isExpanded)
        headerView.findViewById<TextView>(R.id.list_item_badge)?.let { badge ->
            // The items show their own badges while the section is expanded.
            val totalBadgeCount = getTotalBadgeCount()
            if (!isExpanded && totalBadgeCount > 0) {
                badge.visibility = View.VISIBLE
                badge.text = totalBadgeCount.toString()
            } else {
                badge.visibility = View.GONE
            }
        }
        return headerView
    }

    override fun onStop() {
        super.onStop()
        for ((uri, changeObserver) in uriObservers) {
            uriChangeObserver.removeUriObserver(uri, changeObserver)
        }
        uriObservers.clear()
        for ((broadcastManager, receiver) in broadcastReceivers) {
            broadcastManager.unregisterReceiver(receiver)
        }
        broadcastReceivers.clear()
    }

    companion object {
        private val TAG = BadgeableNavigationItemsModel::class.java.simpleName
    }
}
