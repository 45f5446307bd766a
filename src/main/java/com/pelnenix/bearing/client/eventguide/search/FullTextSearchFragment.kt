/*
 * Shows full-text search results in a list and keeps a toolbar SearchView in step with them. A
 * query arrives through setSearchQuery, the fragment arguments or saved state, and is stored on a
 * FullTextSearchLoaderHandler. That handler serves as the loader callbacks for restartLoader, and
 * the results come back through onLoaderResult into a SectionCursorAdapter. The util, searchParcel
 * and ftsStartTime fields are shared by the lifecycle methods, the loader callback and the menu
 * listeners. setSearchQuery only steers the first search if it is called before onCreate.
 */
package com.pelnenix.bearing.client.eventguide.search

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.loader.app.LoaderManager

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.controller.SectionCursorAdapter
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment
import com.pelnenix.bearing.client.global.controller.AViewController
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.widget.BaseToolbarActivity
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FullTextSearchFragment : ABaseListViewFragment(), FTSCallback, BaseToolbarActivity.ExpandSearchDelegate,
        CoroutineScope by CoroutineScope(CoroutineName("Full Text Search") + Dispatchers.main + SupervisorJob()) {
    /**
     * Assigned in onCreate; onLoaderResult and onLoaderReset depend on it being set.
     */
    lateinit var adapter: SectionCursorAdapter
    /**
     * Stays null until setSearchQuery or onCreate runs; it is restored from the Bundle on
     * recreation.
     */
    private var util: FullTextSearchLoaderHandler? = null
    /**
     * Zero means no timing is pending. Each loader restart sets it, and the first result logs the
     * elapsed time and clears it.
     */
    private var ftsStartTime: Long = 0
    private var searchParcel: SearchParcel? = null

    /**
     * Calling this before onCreate makes onCreate skip the query and search arguments. onCreate
     * then attaches the context and callback and starts the loader.
     */
    fun setSearchQuery(query: CharSequence) {
        util = FullTextSearchLoaderHandler(this)
        util!!.query = query.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = FullTextSearchCursorAdapter(activity, null, R.layout.list_header_global_search, 1, this)
        listAdapter = adapter

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            util = savedInstanceState.getParcelable("full_text_search_utility")
            searchParcel = savedInstanceState.getParcelable("search_parcel")
        } else {
            //If our loader hasn't been set, pull the query from our arguments bundle
            if (util == null) {
                //create the full text search loader handler
                util = FullTextSearchLoaderHandler(this)

                //grab our query parameter and submit it to the utility
                var q: String? = arguments?.getString("query")
                if (q != null) {
                    if (q.isEmpty()) {
                        q = null
                    }
                    if (q != null) {
                        util!!.query = q
                    }
                }

                //attempt to grab our search parameters and submit those to our utility
                q = arguments?.getString("search")
                // The "search" argument overrides "query" when it is non-empty. For example,
                // query="a" with search="b" gives "b", while query="a" with search="" keeps "a".
                if (q != null) {
                    if (q.isEmpty()) {
                        q = null
                    }
                    if (q != null) {
                        util!!.query = q
                    }
                }
            }

            // A fresh parcel marks the search as expanded, so onCreateOptionsMenu opens the
            // SearchView.
            searchParcel = SearchParcel()
            searchParcel!!.ongoingSearch = util!!.query
            searchParcel!!.isSearchExpanded = true
            searchParcel!!.ongoingSearch = util!!.query
        }

        // The context and callback are attached on both the restored and the new path before any
        // loader starts.
        util?.setContext(activity)
        util?.setCallback(this)

        //Start our loader if our util exists and its query is not empty
        util?.apply {
            // A null or empty query starts no loader, so the list stays empty until the user
            // submits a search.
            if (query.isNullOrEmpty().not()) {
                ftsStartTime = System.currentTimeMillis()
                // restartLoader discards any loader already running under this id, so only the
                // latest query delivers results.
                LoaderManager.getInstance(this@FullTextSearchFragment).restartLoader(R.id.cc_full_text_search_loader, null, this)
            }
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(specifyContentViewId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // Only a BaseToolbarActivity routes expand and collapse events here; other hosts use the
        // menu listener set up in onCreateOptionsMenu.
        if (activity is BaseToolbarActivity)
            (activity as BaseToolbarActivity).addExpandSearchDelegate(this)
    }

    /**
     * If util is null the submitted text is ignored.
     */
    private fun onSearch(search: String) {
        ftsStartTime = System.currentTimeMillis() //set loader start time
        util?.let {
            it.query = search
            LoaderManager.getInstance(this@FullTextSearchFragment).restartLoader(R.id.cc_full_text_search_loader, null, it)
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The list item is the adapter's Cursor at that row. With no cursor, URL or context,
        // nothing is launched.
        val ob = listView.getItemAtPosition(position)
        val c = ob as? Cursor
        val url: String? = c?.let {
            FullTextSearchLoaderHandler.navigationUrlForCursor(it)
        }
        val intent: Intent? = context?.let { ctx ->
            url?.let { IntentBuilder().buildBaseActivityIntentFromNxUrl(ctx, it) }
        }
        intent?.let { startActivity(it) }
    }

    override fun onLoaderResult(result: Any?) {
        val c = result as? Cursor
        c?.apply {
            // An empty result shows the empty-state text. The swap below still installs this same
            // cursor afterwards.
            if (count == 0) {
                adapter.swapCursor(null)
                showNoInformationText(true)
            }
        }
        // A result that is not a Cursor becomes null, which clears the list.
        adapter.swapCursor(c)
        if (ftsStartTime != 0L) {
            val currentTime = System.currentTimeMillis()
            // For example, a start at 1000 ms and a result at 1250 ms logs 250.
            CCLogger.verbose(TAG, "onLoaderResult", "full text search duration = " + (currentTime - ftsStartTime))
            ftsStartTime = 0
        }
    }

    override fun onLoaderReset() {
        // Drops the cursor so the adapter holds no reference to data the loader is releasing.
        adapter.swapCursor(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.full_text_search_fragment, menu)
        val searchItem: MenuItem? = menu.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        val searchText = searchParcel?.ongoingSearch?.toString()
        val searchExpanded = searchParcel != null && searchParcel!!.isSearchExpanded
        showNoInformationText(false)

        // The block runs in the fragment's scope and uses searchText and searchExpanded as
        // captured above. Focus is cleared when text is present so the keyboard stays closed over
        // restored results.
        launch {
            searchView?.setQuery(searchText, false)
            if (!TextUtils.isEmpty(searchText)) {
                searchView?.clearFocus()
            }
            // Collapses the view when the saved state says it is not expanded but the activity
            // still reports it expanded.
            if (!searchExpanded && activity is AViewController && (activity as AViewController).isSearchViewExpanded) {
                searchItem?.collapseActionView()
            }
        }

        if ((searchParcel != null) && searchParcel!!.isSearchExpanded) {
            searchItem?.expandActionView()
            // Setting isIconified to false opens the text field rather than leaving only the
            // search icon.
            searchView?.isIconified = false
        }
        searchView?.queryHint = getString(R.string.universal_search)

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                onSearch(query)
                searchView.clearFocus() // dismiss the keyboard
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Typing only records the text for recreation; a search runs only on submit.
                searchParcel?.ongoingSearch = newText
                return true
            }
        })
        if (activity !is BaseToolbarActivity) { // if this is not a Base Toolbar Activity.
            searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    onCollapseSearchView()
                    return true // Return true to collapse action view
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    onExpandSearchView(item)
                    return true // Return true to expand action view
                }
            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("full_text_search_utility", util)
        searchParcel = SearchParcel()
        // Assumes the host activity is an AViewController, because the cast throws otherwise. Only
        // the expanded flag is set on this new parcel.
        searchParcel!!.isSearchExpanded = (activity as AViewController).isSearchViewExpanded
        outState.putParcelable("search_parcel", searchParcel)
    }

    override fun onExpandSearchView(item: MenuItem) {
        searchParcel?.isSearchExpanded = true
    }

    override fun onCollapseSearchView() {
        searchParcel?.isSearchExpanded = false
        // Collapsing the search leaves the screen by a back press, unless the activity is already
        // finishing.
        if (activity?.isFinishing != true) {
            activity?.onBackPressed()
        }
    }

    //region Helper Methods

    override fun setupDataSource(intentExtras: Bundle) {}

    override fun specifyContentViewId(): Int = R.layout.view_list

    fun showNoInformationText(show: Boolean) {
        // Does nothing before the view exists or if the layout has no empty view.
        val t: TextView? = view?.findViewById(android.R.id.empty)
        t?.visibility = if (show) View.VISIBLE else View.GONE
    }
    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Tag for the duration log written in onLoaderResult.
         */
        private val TAG = FullTextSearchFragment::class.java.simpleName
    }
}
