/*
 * Shows a paged list of events in a RecyclerView and marks which of them are stored as downloaded,
 * leaving subclasses to supply the list loader, its id and the analytics context. Two loaders feed
 * one adapter: the list loader delivers pages plus a has-more flag, and a cursor loader delivers
 * the oids of downloaded events. Pull-to-refresh and user updates reach the fragment as local
 * broadcasts, which the receiver turns into doRefresh; doSearch stores a new query and restarts
 * the same loader. The stored query decides which empty-state text appears and whether
 * pull-to-refresh is enabled. Row actions go through EventActionListener, deletions come back
 * through the confirmation dialog's callbacks, and coroutine work runs in a scope that onDestroy
 * cancels.
 */
package com.pelnenix.bearing.client.eventdirectory.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnenix.bearing.R
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.account.SecureLoginPromptFragment
import com.pelnenix.bearing.client.eventdirectory.controller.DataCenterSwitchDialog
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog
import com.pelnenix.bearing.client.eventdirectory.controller.EventDirectoryController
import com.pelnenix.bearing.client.global.controller.RecyclerFragment
import com.pelnenix.bearing.client.global.controller.list.EndlessOnScrollListener
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.LightWeightEvent
import com.pelnenix.bearing.client.navigation.access.downloadEventIntent
import com.pelnenix.bearing.client.navigation.access.openEventIntent
import com.pelnenix.bearing.client.util.db.AppContentProvider
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.util.analytics.TrackedActionType
import com.pelnenix.util.analytics.TrackedParameterContext
import com.pelnenix.util.analytics.TrackedParameterValue
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.view.EmptyListViewHolder
import com.pelnenix.view.HeaderDecoration
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension

import java.util.HashSet

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Subclasses supply loaderId, createLoader and metricContext. The loader returned by createLoader
 * is cast to EventsListAsyncTaskLoader in several places, so it must be one, or a
 * ClassCastException follows.
 */
abstract class BaseEventListFragment : RecyclerFragment(),
                                       EventDeletionConfirmDialog.OnDeletedListener,
                                       EventDeletionConfirmDialog.OnDismissedListener,
                                       CoroutineScope {
    /**
     * Assigned in onViewCreated. The loader callbacks, doRefresh, updateErrorView and
     * downloadedEventsUpdated all write to it, so none of them may run before the view exists.
     */
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Null or empty means plain list mode, and any other value means search mode. The value comes
     * first from the "query" argument in onCreateView, then from saved state in onViewCreated, and
     * later from doSearch.
     */
    val query: String?
        get() = _query

    /**
     * Assigned only in setupEmptyView. onSaveInstanceState reads it unguarded, so saving state
     * before onViewCreated would throw.
     */
    lateinit var emptyListViewHolder: EmptyListViewHolder
    /**
     * One id serves both initLoader and restartLoader, so a restart replaces the list loader
     * instead of adding a second one.
     */
    protected abstract val loaderId: Int
    /**
     * Called only from LightWeightEventsLoaderCallback.onCreateLoader, which means on first init
     * and on every doRefresh or doSearch restart.
     */
    protected abstract fun createLoader(): Loader<List<Any>>
    /**
     * Builds a new builder on every read, so callers may append parameters without affecting later
     * reads. With global search off, the result is the V3_EVENT_LIST_DIRECTORY URL with only
     * agent=android appended. With it on, the global list type is used and app_oid is appended as
     * well.
     */
    protected val baseEventDirectoryUrl: CompassUriBuilder
        get() {
            val builder: CompassUriBuilder
            val agent = "agent"
            val androidValue = "android"
            if (ApplicationDelegate.isGlobalEventSearchEnabled()) {
                builder = CompassUriBuilder(CompassUriBuilder.UrlType.V3_GLOBAL_EVENT_LIST_DIRECTORY)
                    .appendQueryParameter(agent, androidValue)
                    .appendQueryParameter("app_oid", CompassUriBuilder.getAppOid())
            } else {
                builder = CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_LIST_DIRECTORY)
                    .appendQueryParameter(agent, androidValue)
            }
            return builder
        }

    /**
     * Created in onCreateView. It is nullable, so loader results that arrive without a view are
     * dropped by the ?.let calls.
     */
    internal var adapter: EventsListRecyclerAdapter? = null
    private var _query: String? = null
    private var eventsListHint: LinearLayout? = null
    private var hintHeader: TextView? = null
    private var hintBody: TextView? = null
    private var eventsListHintAction: TextView? = null
    private var dataCenterEmptyState: LinearLayout? = null
    private var headerDecoration: HeaderDecoration? = null
    /**
     * Non-null exactly while registered. register and unregister use the null check as their flag,
     * so repeated onStart calls never register twice.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Reset to null in onCreateView so that onStart attaches a fresh listener to each newly
     * inflated RecyclerView.
     */
    private var loadMoreListener: EndlessOnScrollListener? = null
    /**
     * The list loader currently in use. It is replaced by initLoader and restartLoader, and
     * cleared in onLoaderReset, which turns load-more into a no-op.
     */
    internal var loader: EventsListAsyncTaskLoader? = null
    private var helper: ItemTouchHelperExtension? = null
    /**
     * It runs on the main dispatcher. The SupervisorJob keeps one failing child, such as an open
     * or delete task, from cancelling the others or the scope.
     */
    private val delegateScope =
        CoroutineScope(Dispatchers.main + SupervisorJob() + CoroutineName("BaseEventListFragment"))

    /**
     * Every launch inside the fragment, including the one in EventActionListener, uses
     * delegateScope through this property. cancel() in onDestroy therefore stops all of that work.
     */
    override val coroutineContext: CoroutineContext
        get() = delegateScope.coroutineContext

    /**
     * A new listener is built on each read, and hasDataCenterSwitcher is checked at click time. A
     * click after the user logs out or the feature is turned off therefore opens nothing. Without
     * a fragment manager, no dialog is shown.
     */
    private val openDataCenterSwitchListener: View.OnClickListener
        get() = View.OnClickListener {
            if (hasDataCenterSwitcher()) {
                val d = DataCenterSwitchDialog.newInstance(2)
                fragmentManager?.let { manager -> d.show(manager, null) }
            }
        }

    /**
     * Requires the RecyclerView's layout manager to be a LinearLayoutManager, or the cast throws.
     * Each load-more request goes to whichever loader is current when the user scrolls.
     */
    fun createEndlessOnScrollListener(): EndlessOnScrollListener {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        return object : EndlessOnScrollListener(manager) {
            override fun onLoadMore() {
                loader?.loadNextPage()
            }
        }
    }

    /**
     * Selects only the oid column of event rows whose is_downloaded equals "1". The !! on context
     * assumes the fragment is attached when the loader is created.
     */
    internal inner class DownloadedEventsLoaderCallback : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                context!!,
                AppContentProvider.getEventsUri(),
                arrayOf("oid"),
                "is_downloaded = ?",
                arrayOf("1"),
                null
            )
        }

        /**
         * Passes the cursor through even when null, because downloadedEventsUpdated treats null as
         * a query error.
         */
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            downloadedEventsUpdated(data)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    internal inner class LightWeightEventsLoaderCallback : LoaderManager.LoaderCallbacks<List<Any>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Any>> {
            return createLoader()
        }

        /**
         * Null data is treated as a failed load and shows the error view, while a non-null but
         * empty list still replaces the adapter contents. has-more is set before the data swap,
         * and the scroll listener's end state is then reset and rechecked against the new
         * contents. The spinner is turned off in both branches.
         */
        override fun onLoadFinished(loader: Loader<List<Any>>, data: List<Any>?) {
            if (data == null) {
                updateErrorView()
            } else {
                hideEventsListHint()
                adapter?.let { eventsListRecyclerAdapter ->
                    val eventLoader = loader as EventsListAsyncTaskLoader
                    eventsListRecyclerAdapter.setHasMore(eventLoader.hasMore())
                    eventsListRecyclerAdapter.swapData(data)
                }
                loadMoreListener?.let { endlessOnScrollListener ->
                    endlessOnScrollListener.resetAtEnd()
                    endlessOnScrollListener.checkHasReachedEnd()
                }
            }
            swipeRefreshLayout.isRefreshing = false
        }

        /**
         * Clearing the fragment's loader here stops createEndlessOnScrollListener from asking a
         * reset loader for more pages.
         */
        override fun onLoaderReset(loader: Loader<List<Any>>) {
            swipeRefreshLayout.isRefreshing = false
            this@BaseEventListFragment.loader = null
        }
    }

    /**
     * Returns null because the rows come from the loaders, not from a list URI.
     */
    override fun getListUri(): Uri? {
        return null
    }

    /**
     * Installed on each new adapter in onCreateView.
     */
    inner class EventActionListener : IEventAction {
        /**
         * A tap on an event that is not downloaded is logged as a download, and its data center is
         * stored against its oid before the open task starts. The query is read here, before
         * launch, so the task gets the search that was active at the time of the tap.
         */
        override fun openEvent(event: LightWeightEvent, isDownloaded: Boolean) {
            val query = query
            logMetricForEventAction(
                if (isDownloaded) TrackedParameterValue.EVENT_ACTION_OPEN else TrackedParameterValue.EVENT_ACTION_DOWNLOAD,
                event
            )
            if (!isDownloaded) {
                PreferencesHelper.setEventDataCenter(event.oid, event.dataCenter)
            }
            launch {
                openEventTask(
                    this@EventActionListener,
                    event, query, isDownloaded
                )
            }
        }

        /**
         * The empty string and the subclass's metricContext are passed as they stand to
         * downloadEventIntent.
         */
        fun startDownloadEventIntent(lightWeightEvent: LightWeightEvent, shortCode: String) {
            startActivity(
                downloadEventIntent(
                    context, lightWeightEvent, shortCode,
                    "", metricContext
                )
            )
        }

        fun startOpenEventIntent(lightWeightEvent: LightWeightEvent, eventSecret: String) {
            startActivity(openEventIntent(context, lightWeightEvent, eventSecret))
        }

        /**
         * Nothing is deleted here. The dialog reports back to the fragment through onEventDeleted
         * and onDialogDismissed. Showing it under TAG lets onCreateView find it again after the
         * fragment is recreated.
         */
        override fun deleteEvent(event: LightWeightEvent) {
            logMetricForEventAction(TrackedParameterValue.EVENT_ACTION_DELETE, event)
            val d = EventDeletionConfirmDialog.newInstance(event)
            d.setOnDeletedListener(this@BaseEventListFragment)
            d.setOnDismissedListener(this@BaseEventListFragment)
            fragmentManager?.let { d.show(it, EventDeletionConfirmDialog.TAG) }
        }

        private fun logMetricForEventAction(eventAction: TrackedParameterValue, event: LightWeightEvent) {
            val context = metricContext
            AnalyticsEngine.logEventDirectoryMetrics(
                context, TrackedActionType.EVENT_DIRECTORY_ACTION, event,
                eventAction
            )
        }
    }

    abstract val metricContext: TrackedParameterContext

    override fun getContentId(): Int {
        return R.layout.events_list_layout
    }

    /**
     * super.onCreateView must run first, since recyclerView is used right after it. The adapter
     * starts with has-more set to true, and loadMoreListener is cleared so that onStart binds a
     * listener to this new RecyclerView. The view lookups below tolerate layouts that lack those
     * views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        adapter = EventsListRecyclerAdapter()
        adapter!!.setEventActionListener(this.EventActionListener())
        adapter!!.setHasMore(true)
        recyclerView.adapter = adapter
        loadMoreListener = null
        helper = ItemTouchHelperExtension(itemTouchHelperCallback)
        helper!!.attachToRecyclerView(recyclerView)
        val offlineView = inflater.inflate(R.layout.offline_state_list_view, container, false)
        if (ApplicationDelegate.isAttendeeHubApp()) {
            //use a more suitable text to describe the loading error for cc offline event message
            val offlineTextView =
                offlineView.findViewById<TextView>(R.id.offline_state_list_view) as TextView
            offlineTextView.setText(R.string.directory_cc_app_offline_event_list_message)
        }
        // Added or removed by updateOfflineHeader, depending on connectivity.
        headerDecoration = HeaderDecoration(offlineView)

        // If the event delete dialog is still open when the orientation changes, reset the listener
        val dialog = fragmentManager
            ?.findFragmentByTag(EventDeletionConfirmDialog.TAG) as EventDeletionConfirmDialog?

        if (dialog != null) {
            dialog.setOnDeletedListener(this)
            dialog.setOnDismissedListener(this);
        }

        // onViewCreated overwrites this with the saved query when one was saved.
        _query = arguments?.getString("query")

        dataCenterEmptyState =
            v?.findViewById<View>(R.id.data_center_empty_state) as LinearLayout?

        dataCenterEmptyState?.findViewById<View>(R.id.data_center_empty_state_action)?.let {
            (it as TextView).setOnClickListener(this.openDataCenterSwitchListener)
        }

        eventsListHint = v?.findViewById<View>(R.id.events_list_hint) as LinearLayout?

        if (ApplicationDelegate.isCustomApp()) {
            if (eventsListHint != null) {
                eventsListHint?.setBackgroundColor(resources.getColor(R.color.app_button_color))
            }

            eventsListHint?.background?.alpha = 15
        } else {
            if (eventsListHint != null) {
                eventsListHint?.setBackgroundColor(resources.getColor(R.color.app_navigation_bar_color))
            }
        }

        hintHeader = v?.findViewById<View>(R.id.events_list_hint_header) as TextView?
        hintBody = v?.findViewById<View>(R.id.events_list_hint_body) as TextView?
        eventsListHintAction = v?.findViewById<View>(R.id.events_list_hint_action) as TextView?

        return v
    }

    /**
     * The lazy callback is built on first use in onCreateView and reused across view recreations.
     * Its drag flags are 0 and its swipe flags are START only, so rows can only be swiped toward
     * the start and never reordered.
     */
    private val itemTouchHelperCallback: ItemTouchHelperExtension.Callback by lazy {
        object : ItemTouchHelperExtension.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val swipeFlags =
                    ItemTouchHelper.START
                return makeMovementFlags(
                    0,
                    swipeFlags
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
    }

    /**
     * Saves the current empty-state content and query so that onViewCreated can restore them
     * instead of rebuilding them from scratch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val state = emptyListViewHolder.getEmptyListItem()
        outState.putParcelable("emptyStateParcelable", state)
        outState.putString("query", query)
        super.onSaveInstanceState(outState)
    }

    /**
     * A restored query wins over the argument read in onCreateView. It is applied before
     * setupEmptyView, which reads query to choose its content.
     */
    override fun onViewCreated(view: View, resState: Bundle?) {
        super.onViewCreated(view, resState)

        val existingState =
            resState?.getParcelable<EmptyListViewHolder.EmptyListItem>("emptyStateParcelable")

        resState?.let {
            it.getString("query")?.let {
                _query = it
            }
        }

        setupEmptyView(view, existingState)

        swipeRefreshLayout = view.findViewById<View>(R.id.list_swipe_refresh) as SwipeRefreshLayout
        // The broadcast receiver performs the actual refresh
        swipeRefreshLayout.setOnRefreshListener {
            // Any receiver registered for this action reacts to it, including this fragment's own
            // receiver while the fragment is started.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(Intent("com.pelnenix.eventDirectory.needsRefresh"))
        }

        // If searching, don't allow list refresh
        swipeRefreshLayout.isEnabled = TextUtils.isEmpty(query)

        eventsListHint?.let {
            // Lifting the hint 100 units above the refresh layout keeps it drawn on top of the
            // list.
            it.z = swipeRefreshLayout.z + 100
        }
    }

    /**
     * Pull-to-refresh is enabled even in search mode so the user can retry. The retry button
     * clears the submitted search and reopens the search view, but only when the host activity is
     * an EventDirectoryController; otherwise the click does nothing.
     */
    fun updateErrorView() {
        dataCenterEmptyState?.visibility = View.GONE
        swipeRefreshLayout.isEnabled = true
        emptyListViewHolder.hideAllElements()
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_search_empty)
        emptyListViewHolder.setDescriptionText(getString(R.string.directory_request_error_search_message))
        emptyListViewHolder.setActionButtonText(getString(R.string.directory_request_error_retry_button_title))
        emptyListViewHolder.setActionButtonOnClickListener(View.OnClickListener {
            (activity as? EventDirectoryController)?.let {
                it.searchParcel.setSubmittedSearch("")
                it.expandSearchView()
            }
        })
    }

    /**
     * A null item rebuilds the content from the current query and connectivity. A restored item
     * keeps its saved content, and only the data center panel is shown again, and only for a
     * search with the switcher available.
     */
    private fun setupEmptyView(view: View?, emptyListItem: EmptyListViewHolder.EmptyListItem?) {
        if (emptyListItem == null) {
            emptyListViewHolder = EmptyListViewHolder(view)
            updateEmptyView()
        } else {
            emptyListViewHolder = EmptyListViewHolder(view, emptyListItem)
            if (hasDataCenterSwitcher() && !TextUtils.isEmpty(query)) {
                dataCenterEmptyState?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides everything first, so each branch below only has to show what it needs.
     */
    fun updateEmptyView() {
        emptyListViewHolder.hideAllElements()
        dataCenterEmptyState?.visibility = View.GONE
        if (!TextUtils.isEmpty(query)) {
            updateSearchEmptyView()
        } else {
            updateListEmptyView()
        }
    }

    /**
     * Online with the switcher available, the data center panel replaces the holder's texts, which
     * stay hidden. Offline, only a title is shown, with no icon or description.
     */
    private fun updateSearchEmptyView() {
        if (NetworkAvailabilityCheck.isOnline()) {
            if (hasDataCenterSwitcher()) {
                dataCenterEmptyState?.visibility = View.VISIBLE
            } else {
                emptyListViewHolder.setIconDrawableRes(R.drawable.icon_search_empty)
                emptyListViewHolder.setTitleText(getString(R.string.directory_search_result_empty_set_title))
                emptyListViewHolder.setDescriptionText(getString(R.string.directory_search_result_empty_set_body))
            }
        } else {
            emptyListViewHolder.setTitleText(getString(R.string.directory_offline_search_message))
        }
    }

    /**
     * The offline branch passes 0 as the icon resource, and 0 is never a valid Android resource
     * id. The attendee hub app gets its own offline message.
     */
    private fun updateListEmptyView() {
        if (NetworkAvailabilityCheck.isOnline()) {
            emptyListViewHolder.setIconDrawableRes(R.drawable.icon_search_empty)
            emptyListViewHolder.setTitleText(getString(R.string.directory_event_list_empty_set_title))
            emptyListViewHolder.setDescriptionText(getString(R.string.directory_event_list_empty_set_body))
        } else {
            var message = R.string.directory_offline_event_list_message
            if (ApplicationDelegate.isAttendeeHubApp()) {
                //use a more suitable text to describe the loading error for cc offline event message
                message = R.string.directory_cc_app_offline_event_list_message
            }

            emptyListViewHolder.setTitleText(getString(message))
            emptyListViewHolder.setIconDrawableRes(0)
        }
    }

    /**
     * Sets only the hint's texts and action button. Whether the hint is visible is controlled
     * separately by showEventsListHint and hideEventsListHint.
     */
    private fun updateEventsListHint() {
        if (hasDataCenterSwitcher()) {
            hintHeader?.setText(R.string.data_center_switch_hint_header)
            hintBody?.setText(R.string.data_center_switch_hint_body)
            eventsListHintAction?.setText(R.string.data_center_switch_hint_action)
            eventsListHintAction?.visibility = View.VISIBLE
            eventsListHintAction?.setOnClickListener(openDataCenterSwitchListener)
        } else {
            eventsListHintAction?.visibility = View.GONE
            hintHeader?.setText(R.string.data_center_switch_hint_header)
            hintBody?.setText(R.string.directory_password_hint_body)
        }
    }

    /**
     * The spinner is set first so it also shows when the refresh comes from a broadcast. Both
     * loader callbacks turn it off. restartLoader discards the old loader and calls createLoader
     * again.
     */
    fun doRefresh() {
        swipeRefreshLayout.isRefreshing = true
        loadMoreListener?.resetLoadingState()
        if (activity != null) {
            loader =
                LoaderManager.getInstance(this).restartLoader(loaderId, null, LightWeightEventsLoaderCallback()) as EventsListAsyncTaskLoader
        }
        updateEventsListHint()
        updateEmptyView()
        updateOfflineHeader()
    }

    /**
     * The query is stored before setupEmptyView and restartLoader run, so the empty state and the
     * new load both see it. With no activity attached, the query is still stored but nothing
     * reloads.
     */
    fun doSearch(query: String?) {
        _query = query
        if (activity != null) {
            // the list starts over from its first page: no next page is asked for until that arrives
            loadMoreListener?.resetLoadingState()
            hideEventsListHint()
            setupEmptyView(view, null)
            loader =
                LoaderManager.getInstance(this).restartLoader(loaderId, null, LightWeightEventsLoaderCallback()) as EventsListAsyncTaskLoader
            // Scrolling to the top keeps the user from starting partway down the previous result
            // set.
            recyclerView.scrollToPosition(0)
            // If searching, don't allow list refresh
            swipeRefreshLayout.isEnabled = TextUtils.isEmpty(query)
        }
    }

    /**
     * initLoader reuses loaders that survive a configuration change, so already-loaded data is
     * delivered again instead of being fetched anew. The downloaded-events loader uses a fixed
     * resource id, separate from loaderId.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loader = LoaderManager.getInstance(this).initLoader(loaderId, null, LightWeightEventsLoaderCallback()) as EventsListAsyncTaskLoader
        LoaderManager.getInstance(this).initLoader(
            R.id.cc_ed_downloaded_events_loader,
            null,
            this.DownloadedEventsLoaderCallback()
        )
    }

    override fun onStart() {
        super.onStart()
        // The null check limits this to one listener per inflated RecyclerView, even though
        // onStart runs many times.
        if (loadMoreListener == null) {
            loadMoreListener = createEndlessOnScrollListener()
            recyclerView.addOnScrollListener(loadMoreListener!!)
        }
        registerBroadcastReceiver()
        updateOfflineHeader()
    }

    /**
     * The hint is recomputed on every resume, so it follows authentication and feature changes
     * made elsewhere. Any row left swiped open is closed.
     */
    override fun onResume() {
        super.onResume()
        updateEventsListHint()
        helper?.closeOpenedPreItem()
    }

    override fun onDialogDismissed() {
        helper?.closeOpenedPreItem()
    }

    /**
     * The receiver is registered only between onStart and onStop, so refresh broadcasts sent while
     * the fragment is stopped are missed.
     */
    override fun onStop() {
        super.onStop()
        unregisterBroadcastReceiver()
    }

    /**
     * cancel() cancels delegateScope's job, so running open and delete coroutines stop, and any
     * later launch on this scope is cancelled at once.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadMoreListener = null
        cancel()
    }

    /**
     * Both a refresh request and a user update trigger the same doRefresh.
     */
    fun registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // If a refresh request comes in, reload the data.
                    if ("com.pelnenix.eventDirectory.needsRefresh" == intent.action ||
                        "com.pelnenix.userUpdated" == intent.action
                    ) {
                        doRefresh()
                    }
                }
            }
            val filter = IntentFilter()
            addIntentFilters(filter)
            broadcastReceiver?.let {
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                    .registerReceiver(it, filter)
            }
        }
    }

    /**
     * The actions added here must match the ones checked in onReceive, or a broadcast would arrive
     * and be ignored.
     */
    private fun addIntentFilters(filter: IntentFilter) {
        filter.addAction("com.pelnenix.eventDirectory.needsRefresh")
        filter.addAction("com.pelnenix.userUpdated")
    }

    fun unregisterBroadcastReceiver() {
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(it)
            broadcastReceiver = null
        }
    }

    /**
     * Removing before adding makes repeated calls leave exactly one header instead of stacking
     * duplicates.
     */
    private fun showOfflineHeader() {
        if (headerDecoration != null) {
            recyclerView.removeItemDecoration(headerDecoration!!)
            recyclerView.addItemDecoration(headerDecoration!!)
        }
    }

    private fun hideOfflineHeader() {
        headerDecoration?.let { recyclerView.removeItemDecoration(it) }
    }

    /**
     * Runs only from onStart and doRefresh, so a connectivity change between those calls is not
     * reflected until the next one.
     */
    fun updateOfflineHeader() {
        if (NetworkAvailabilityCheck.isOnline()) {
            hideOfflineHeader()
        } else {
            showOfflineHeader()
        }
    }

    /**
     * The view becomes visible at once, while a 300 ms fade-in plays.
     */
    fun showEventsListHint() {
        val showAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        showAnimation.duration = 300
        eventsListHint?.startAnimation(showAnimation)
        eventsListHint?.visibility = View.VISIBLE
    }

    /**
     * Acts only on a visible hint, so a fade-out is never played on a view that is already gone.
     * The hide takes 150 ms, half the length of the show.
     */
    fun hideEventsListHint() {
        if (eventsListHint != null && eventsListHint?.visibility == View.VISIBLE) {
            val hideAnimation = AnimationUtils.loadAnimation(eventsListHint?.context, R.anim.fade_out)
            hideAnimation.duration = 150 //Make hide anim faster
            eventsListHint?.startAnimation(hideAnimation)
            eventsListHint?.visibility = View.GONE
        }
    }

    /**
     * Both the feature flag and an authenticated user are required.
     */
    private fun hasDataCenterSwitcher(): Boolean {
        return ApplicationDelegate.isDataCenterSwitchEnabled() && AuthenticationHelper.isAuthenticated()
    }

    /**
     * Inside the coroutine, the steps run in order: deleteEvent finishes before the row is removed
     * and before the search screen is checked. The row is removed from the adapter only when
     * shouldRemove allows it.
     */
    override fun onEventDeleted(event: LightWeightEvent) {
        // remove event data from the database and the list
        AnalyticsEngine.logEventDirectoryMetrics(
            TrackedParameterContext.ACTION_CONTEXT_DIRECTORY_LIST,
            TrackedActionType.EVENT_REMOVED,
            event.oid
        )
        launch {
            deleteEvent(event)

            if (
                shouldRemove(event)
            ) {
                adapter?.removeAnEvent(event)
            }

            (activity as? EventDirectoryController)?.let {
                // checkShowingSearchScreen runs only when the activity is an
                // EventDirectoryController whose search view is collapsed.
                if (it.searchParcel != null) {
                    if (!it.searchParcel.isSearchExpanded) {
                        (activity as EventDirectoryController).checkShowingSearchScreen()
                    }
                }
            }
        }
    }

    /**
     * An event of type "hidden" is removed in any app. In the attendee hub app, every deleted
     * event is removed.
     */
    private fun shouldRemove(event: LightWeightEvent): Boolean {
        return "hidden" == event.type || ApplicationDelegate.isAttendeeHubApp()
    }

    /**
     * A cursor with rows "a", "b" and "a" yields the set {a, b}. An empty cursor counts as a
     * successful query and refreshes the empty view, while a null cursor is treated as an error.
     * In every case, the set is swapped into the adapter, possibly empty, and the spinner is
     * stopped.
     */
    fun downloadedEventsUpdated(data: Cursor?) {
        // Collect the oids of the events stored as downloaded
        val downloadedEvents: MutableSet<String> = HashSet()
        if (data != null && data.moveToFirst()) {
            do {
                val eventId = data.getString(
                    data.getColumnIndex("oid")
                )
                downloadedEvents.add(eventId)
            } while (data.moveToNext())
        } else if (data != null) {
            // we succeeded in querying the downloaded events, but the query returned no events
            updateEmptyView()
        } else {
            // somehow we failed to query the downloaded events from the database, this is an error
            updateErrorView()
        }

        adapter?.swapDownloadedEvent(downloadedEvents)
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Adds the prompt without a container, under its TAG, through the activity's fragment manager.
     * Nothing happens when no activity is attached.
     */
    fun showSecureLoginPrompt(event: LightWeightEvent) {
        val secureLoginPromptFragment =
            SecureLoginPromptFragment.newInstance(event)
        activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.add(
                secureLoginPromptFragment,
                SecureLoginPromptFragment.TAG
            )?.commit()
    }

    companion object
}
