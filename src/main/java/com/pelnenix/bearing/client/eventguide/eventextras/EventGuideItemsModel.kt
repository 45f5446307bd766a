package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources

import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.LaunchItem

import org.json.JSONObject

/**
 * The side navigation's section of the event's own menu: its launch items (those the user's groups may view),
 * in their order. The icons are the launch items' themed icons (see [NavigationItemThemeBinder]).
 */
class EventGuideItemsModel(resources: Resources, event: Event) : NavigationItemsModel(resources, event) {

    private var launchItems: List<LaunchItem> = emptyList()
    private var expanded = true

    override fun getSectionTitle(): String = event.name ?: ""

    override fun populateItemsBuilder(): Builder {
        val builder = Builder()
        launchItems = LaunchItem.getAllViewableItems() ?: emptyList()
        for (launchItem in launchItems) {
            builder.addItem(
                JSONObject()
                    .put(KEY_TITLE, launchItem.displayName ?: launchItem.name)
                    .put(KEY_NX_URL, launchItem.url)
                    .put(KEY_LAUNCH_ITEM, true)
                    .put(KEY_ICON_NAME, launchItem.iconName)
                    .put(KEY_THEMED_ICON_NAME, launchItem.themedIconName)
            )
        }
        return builder
    }

    /**
     * @return the launch item shown with the icon, if any
     */
    fun getLaunchItem(iconName: String?): LaunchItem? = launchItems.firstOrNull { it.iconName == iconName }

    // The menu is shown expanded until the user collapses it.
    override fun onCollapsed() {
        super.onCollapsed()
        expanded = false
    }

    override fun onExpanded() {
        super.onExpanded()
        expanded = true
    }

    override fun getExpandedState(): Boolean = expanded

    companion object {
        const val KEY_LAUNCH_ITEM = "launch_item"
        const val KEY_ICON_NAME = "icon_name"
        const val KEY_THEMED_ICON_NAME = "themed_icon_name"
    }
}
