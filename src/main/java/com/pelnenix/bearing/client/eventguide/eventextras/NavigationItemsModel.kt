package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.AccessibilityUtility
import com.pelnenix.bearing.client.view.util.ColorSetter
import com.pelnenix.util.coroutines.Dispatchers

import java.util.Observable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

import org.json.JSONObject

/**
 * One section (group) of the event's side navigation: a header and the navigation items (children) below it.
 *
 * The items are JSON objects made by [Builder] (title, icon resource, nx url, badge text). They are built on first
 * use and again by [populateItems]; every change is announced to the observers (the expandable adapter).
 */
abstract class NavigationItemsModel(
    protected val resources: Resources,
    protected val event: Event
) : Observable(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.main

    private var currentItems: List<JSONObject>? = null
    private var expanded = false

    /**
     * @return the title shown in the section header
     */
    abstract fun getSectionTitle(): String

    /**
     * @return a builder holding the items of this section
     */
    protected abstract fun populateItemsBuilder(): Builder

    /**
     * Builds the items again and lets the observers know.
     */
    open fun populateItems() {
        currentItems = buildItems()
        setChanged()
        notifyObservers()
    }

    private fun buildItems(): List<JSONObject> = populateItemsBuilder().build().also { onItemsBuilt(it) }

    /**
     * Called every time the items have been (re)built, before they are shown.
     */
    protected open fun onItemsBuilt(items: List<JSONObject>) {}

    protected fun getItems(): List<JSONObject> = currentItems ?: buildItems().also { currentItems = it }

    fun getCount(): Int = getItems().size

    fun getItem(position: Int): JSONObject = getItems()[position]

    open fun onCollapsed() {
        expanded = false
    }

    open fun onExpanded() {
        expanded = true
    }

    /**
     * @return whether the section should be shown expanded
     */
    open fun getExpandedState(): Boolean = expanded

    open fun getHeaderViewLayoutRes(): Int = R.layout.list_item_expandable_event_extras_header

    open fun bindHeaderView(
        inflater: LayoutInflater,
        convertView: View?,
        parent: ViewGroup,
        colorSetter: ColorSetter,
        isExpanded: Boolean
    ): View {
        val headerView = convertView ?: inflater.inflate(getHeaderViewLayoutRes(), parent, false)
        headerView.findViewById<TextView>(R.id.list_header_title)?.text = getSectionTitle()
        return headerView
    }

    /**
     * Describes the header view for accessibility: an expandable menu with its title and state.
     */
    open fun setAccessibilityInfo(isExpanded: Boolean, convertView: View) {
        val description = resources.getString(
            if (isExpanded) R.string.description_item_expanded else R.string.description_item_collapsed,
            getSectionTitle()
        )
        AccessibilityUtility.setExpandableMenuRoleStateDescr(
            convertView,
            " ",
            isExpanded,
            description,
            ApplicationDelegate.getContext()
        )
    }

    /**
     * The navigation drawer is going away: stop the work still running for it.
     */
    open fun onStop() {
        coroutineContext.cancelChildren()
    }

    /**
     * Collects the items of a section.
     */
    class Builder {
        private val items = mutableListOf<JSONObject>()

        /**
         * Makes the item for a screen; unless [addToItems] is false it also becomes one of the section's items.
         */
        fun buildListItem(title: String, iconResource: Int, nxUrl: String, addToItems: Boolean = true): JSONObject {
            val item = JSONObject()
                .put(KEY_TITLE, title)
                .put(KEY_RES_ID, iconResource)
                .put(KEY_NX_URL, nxUrl)
            if (addToItems) {
                items.add(item)
            }
            return item
        }

        /**
         * Adds an item made elsewhere (e.g. for a launch item of the event's menu).
         */
        fun addItem(item: JSONObject) {
            items.add(item)
        }

        fun build(): List<JSONObject> = items.toList()
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_RES_ID = "res_id"
        const val KEY_NX_URL = "nx_url"
        const val KEY_BADGE_TEXT = "badge_text"
    }
}
