/*
 * Lets the user search for attendees and pick them. Attendees are shown as chips above a list read
 * from the attendee content provider. The view model holds the selection and calls back through
 * AttendeePickerView to add or remove chips, reload or lock the search field. Each search-field
 * edit restarts a CursorLoader. Its selection excludes invisible attendees, the current user and
 * attendees the view model already holds. onLoadFinished swaps the cursor into the adapter and
 * picks the empty-state message.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.eventguide.attendeepicker.adapter.AttendeesSearchRecyclerAdapter
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModelFactory
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync
import com.pelnenix.bearing.client.global.controller.RecyclerFragment
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper
import com.pelnenix.bearing.databinding.AttendeeChipLayoutBinding
import com.pelnenix.bearing.databinding.AttendeePickerLayoutBinding
import com.pelnenix.util.analytics.TrackedActionType
import com.pelnenix.util.analytics.TrackedParameterMap
import com.pelnenix.util.analytics.TrackedParameterType
import com.pelnenix.view.EmptyListViewHolder
import java.text.MessageFormat

open class AttendeePickerFragment : RecyclerFragment(), LoaderManager.LoaderCallbacks<Cursor>, AttendeePickerView {
    var viewModel: AttendeePickerViewModel? = null
        private set
    var binding: AttendeePickerLayoutBinding? = null
        private set
    var defaultEmptyStateText: String? = null
    private var searchTerm = ""
    private var emptyListViewHolder: EmptyListViewHolder? = null
    private var adapter: AttendeesSearchRecyclerAdapter? = null

    /**
     * lazy caches the first result, null included, so the token is read once, from whatever view
     * exists at first access.
     */
    override val windowToken: IBinder? by lazy {
        view?.rootView?.windowToken
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Selection is restored from arguments only on a fresh creation, not when the fragment is
        // recreated from saved state.
        initViewModel(arguments, savedInstanceState == null)
    }

    override fun onStart() {
        super.onStart()
        // Fallback for a missing view model; it never reapplies the argument selection.
        if (viewModel == null) {
            initViewModel(arguments, false)
        }

        // Launch analytics collection
        val additionalParams = TrackedParameterMap().apply {
            this[TrackedParameterType.VIEW_TITLE] = activity?.title
        }
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, arguments, additionalParams)
        view?.findViewById<EditText>(R.id.search_field)?.requestFocus()
    }

    private fun initViewModel(args: Bundle?, restoreSelectedAttendees: Boolean) {
        var immutableAttendees = arrayOf<Attendee>()
        // Without an "immutableAttendees" argument the factory gets an empty array.
        args?.getParcelableArray("immutableAttendees")?.let {
            immutableAttendees = SyncObject.restoreObjectFromParcelableArray(it, Attendee::class.java).toTypedArray()
        }
        // ViewModelProviders returns the existing instance for this fragment if one exists, so the
        // factory and its attendees only matter on first creation.
        viewModel = ViewModelProviders.of(this, AttendeePickerViewModelFactory(immutableAttendees)).get(AttendeePickerViewModel::class.java)
        if (restoreSelectedAttendees) {
            viewModel?.restoreData(args)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            binding = DataBindingUtil.bind(it)
            adapter = AttendeesSearchRecyclerAdapter(null, viewModel)
            recyclerView.adapter = adapter
            val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Hides the soft keyboard as soon as the user starts dragging the list.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        (activity?.currentFocus)?.let {
                            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                }
            })
            // The view model receives this fragment as its view before restoreViews runs, and is
            // detached again in onDestroyView.
            viewModel?.onAttachView(this)
            viewModel?.restoreViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyListViewHolder = EmptyListViewHolder(this.view)
        setupResources()
        binding?.searchField?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Searching starts at two characters: "a" loads the full list with an empty term,
                // while "ab" searches for "ab".
                if (s != null && s.length >= 2) {
                    onPerformSearch(s.toString())
                } else {
                    // make request to return all attendees that match search criteria
                    onPerformSearch("")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Sets the title, the default empty state text and the search icon/text visibilities.
     */
    open fun setupResources() {
        activity?.title = getString(R.string.schedule_add_invitees_title)
        defaultEmptyStateText = getString(R.string.schedule_add_invitees_empty_set)
        showEmptyStatePage(EMPTY_STATE_DEFAULT)
        binding?.apply {
            searchIcon.visibility = View.VISIBLE
            searchText.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader reuses a loader that already exists, so existing results are not queried
        // again.
        startLoader(false, searchTerm)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.onDetachView()
    }

    override fun getContentId(): Int = R.layout.attendee_picker_layout

    override fun getListUri(): Uri = AttendeeContentProvider.getUri("attendees")

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The full-name expression turns empty or null names into a space, so a term spanning both
        // names, such as "Ann Lee", can match.
        var selection = MessageFormat.format("({0} {1} OR {2} {3} OR {4} {5})",
                "a.first_name", DatabaseQueryHelper.getSingleBoundedLikeStatement(),
                "a.last_name", DatabaseQueryHelper.getSingleBoundedLikeStatement(),
                "coalesce(nullif(a.first_name,''), ' ') || ' ' || " +
                        "coalesce(nullif(a.last_name, ''),' ')", DatabaseQueryHelper.getSingleBoundedLikeStatement())

        // only show attendees that have set visibility to `true`
        val isVisible = String.format("(%s = '1' OR %s = 't' OR %s = 'true')",
                "visible_on_attendee_list",
                "visible_on_attendee_list",
                "visible_on_attendee_list")
        selection = "$isVisible AND $selection"
        val notIn = viewModel?.attendeesIdent ?: mutableSetOf()
        // Adding the current user's ident keeps them out of the list of people they can pick.
        notIn.add(User.getInstance().ident)
        selection += "AND a.ident NOT IN (${notIn.joinToString(", ") { "\"$it\"" }})"
        // Get search query from args
        val term = args?.getString("searchTerm", "")

        // term is not empty, put wild cards around string to make the SQL query "LIKE" like a wildcard search
        val filteredTerm = if (!term.isNullOrEmpty()) DatabaseQueryHelper.getBoundedLikeValue(term) else term
        // Sorts case-insensitively by first name, then last name, then suffix; COALESCE makes null
        // names sort as empty strings, ahead of the rest.
        return CursorLoader(context!!, listUri,
                AttendeeContentProvider.getProjection(Attendee.COLUMNS),
                selection,
                arrayOf(filteredTerm),
                "COALESCE(" + "a.first_name" + ",'') COLLATE NOCASE ASC, " +
                        "COALESCE(" + "a.last_name" + ",'') COLLATE NOCASE ASC, " +
                        "COALESCE(" + "a.suffix" + ",'') COLLATE NOCASE ASC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        adapter?.swapCursor(data)
        // The error page shows only when a non-empty search returns no rows. Because one-character
        // input is stored as "", an empty result then keeps the default page.
        val emptyStatePage: String = if (searchTerm.isNotEmpty() && adapter?.itemCount == 0) {
            EMPTY_STATE_ERROR
        } else {
            EMPTY_STATE_DEFAULT
        }
        showEmptyStatePage(emptyStatePage)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        adapter?.swapCursor(null)
    }

    /**
     * Keeps the fragment's term, which is later read by onLoadFinished, and the adapter's term in
     * step, then forces a new query.
     */
    fun onPerformSearch(searchTerm: String) {
        this.searchTerm = searchTerm
        adapter?.searchTerm = searchTerm
        startLoader(true, searchTerm)
    }

    /**
     * restartLoader drops the old loader so the new term takes effect, while initLoader keeps an
     * existing loader and its arguments.
     */
    private fun startLoader(forceStart: Boolean, searchTerm: String) {
        val args = Bundle().apply {
            putString("searchTerm", searchTerm)
        }
        if (forceStart) {
            loaderManager.restartLoader(R.id.cc_add_attendees_loader, args, this)
        } else {
            loaderManager.initLoader(R.id.cc_add_attendees_loader, args, this)
        }
    }

    override fun addAttendeeToView(attendee: Attendee?, isRemovable: Boolean) {
        val chipBinding = AttendeeChipLayoutBinding.inflate(LayoutInflater.from(context), binding?.attendeesField, false)
        chipBinding.attendee = attendee
        chipBinding.isRemovable = isRemovable
        chipBinding.viewModel = viewModel

        // Inserts each chip just before the field's last child, which stays at the end: with 3
        // children the chip goes to index 2; with none it goes to index 0.
        val position = if (binding?.attendeesField != null && binding?.attendeesField?.childCount!! > 0) {
            binding?.attendeesField?.childCount!! - 1
        } else {
            0
        }
        binding?.attendeesField?.addView(chipBinding.root, position)
    }

    override fun removeAttendeeFromView(view: View?) {
        binding?.attendeesField?.removeView(view)
        // Removing a chip undoes disableSearchView so typing works again.
        enableSearchView()
    }

    override fun clearSearchView() {
        binding?.searchField?.setText("")
        showEmptyStatePage(EMPTY_STATE_DEFAULT)
    }

    override fun reloadList() {
        val searchTerm = binding?.searchField?.text
        // Reruns the query with the field's current text and bypasses the two-character rule, so a
        // single character is searched as it stands.
        onPerformSearch(searchTerm.toString())
    }

    override fun disableSearchView() {
        // TYPE_NULL stops keyboard text entry until enableSearchView restores TYPE_CLASS_TEXT.
        binding?.searchField?.inputType = InputType.TYPE_NULL
    }

    val selectedAttendees: ArrayList<Attendee>?
        get() = viewModel?.selectedAttendees

    private fun enableSearchView() {
        binding?.searchField?.inputType = InputType.TYPE_CLASS_TEXT
    }

    fun showEmptyStatePage(emptyStateType: String) {
        if (EMPTY_STATE_DEFAULT == emptyStateType) {
            emptyListViewHolder?.setDescriptionText(defaultEmptyStateText)
        } else if (EMPTY_STATE_ERROR == emptyStateType && AttendeeSync.hasRemainingAttendeesToSync()) {
            emptyListViewHolder?.setDescriptionText(
                    getString(R.string.attendees_list_syncing_message))
        } else {
            emptyListViewHolder?.setDescriptionText(
                    getString(R.string.attendees_search_empty_set_msg))
        }
    }

    /**
     * Empty-state types are plain strings compared by equality in showEmptyStatePage.
     */
    companion object {
        private const val EMPTY_STATE_DEFAULT = "emptyStateDefault"
        private const val EMPTY_STATE_ERROR = "emptyStateError"
    }
}
