package com.pelnenix.bearing.client.eventdirectory.event

import android.text.TextUtils

import androidx.loader.content.Loader

import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.util.analytics.TrackedParameterContext

/**
 * The event directory's list: the current and upcoming events, paged from the directory server
 * (or the downloaded events when offline), searchable through [doSearch].
 */
class EventDirectoryFragment : BaseEventListFragment() {

    override val loaderId: Int
        get() = CURRENT_AND_FUTURE_EVENTS_LOADER

    override val metricContext: TrackedParameterContext
        get() = TrackedParameterContext.ACTION_CONTEXT_DIRECTORY_LIST

    override fun createLoader(): Loader<List<Any>> =
        CurrentAndFutureEventsListAsyncTaskLoader(requireContext(), eventListUrl(baseEventDirectoryUrl, query))

    /**
     * Ends a search: lists all events again.
     */
    fun resetList() {
        doSearch(null)
    }

    /**
     * Shows or hides the hint above the list.
     */
    fun toggleEventSearchHint(show: Boolean) {
        if (show) {
            showEventsListHint()
        } else {
            hideEventsListHint()
        }
    }

    companion object {
        private const val CURRENT_AND_FUTURE_EVENTS_LOADER = 1
    }
}

/**
 * The first page's url of an event list: the directory url, with the search term if there is one.
 */
internal fun eventListUrl(directoryUrl: CompassUriBuilder, query: String?): String {
    if (!TextUtils.isEmpty(query)) {
        directoryUrl.appendQueryParameter("search", query)
    }
    return directoryUrl.toString()
}
