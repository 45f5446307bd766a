package com.pelnenix.bearing.client.eventdirectory.event

import androidx.loader.content.Loader

import com.pelnenix.util.analytics.TrackedParameterContext

/**
 * The list of past events: from the directory server it pages backwards through the directory's
 * `links.prev`, from the page of the events that ended last (`past=true`), offline it lists the
 * downloaded events that have ended, latest first. The directory shows it under a search's results.
 */
class PastEventsListFragment : BaseEventListFragment() {

    override val loaderId: Int
        get() = PAST_EVENTS_LOADER

    override val metricContext: TrackedParameterContext
        get() = TrackedParameterContext.ACTION_CONTEXT_DIRECTORY_LIST

    override fun createLoader(): Loader<List<Any>> =
        PastEventsListAsyncTaskLoader(requireContext(), eventListUrl(baseEventDirectoryUrl.appendQueryParameter("past", "true"), query))

    companion object {
        private const val PAST_EVENTS_LOADER = 2
    }
}
