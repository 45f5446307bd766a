package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources

import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.LaunchItem
import com.pelnenix.bearing.client.model.getBooleanPreference
import com.pelnenix.bearing.client.model.setBooleanPreference

import org.json.JSONObject

/**
 * The side navigation's section of the event's own menu: its launch items (those the user's groups may view),
 * in their order. The icons are the launch items' themed icons (see [NavigationItemThemeBinder]).
 */
class EventGuideItemsModel(resources: Resources, event: Event) : NavigationItemsModel(resources, event) {

    private var launchItems: List<LaunchItem> = emptyList()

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

    // The menu is shown expanded until the user collapses it (the guide sets the preference on first opening).
    override fun onCollapsed() {
        super.onCollapsed()
        event.setBooleanPreference(EXPANDED_PREFERENCE, false)
    }

    override fun onExpanded() {
        super.onExpanded()
        event.setBooleanPreference(EXPANDED_PREFERENCE, true)
    }

    override fun getExpandedState(): Boolean = event.getBooleanPreference(EXPANDED_PREFERENCE)

    companion object {
        const val EXPANDED_PREFERENCE = "isEventGuideExpanded"
        const val KEY_LAUNCH_ITEM = "launch_item"
        const val KEY_ICON_NAME = "icon_name"
        const val KEY_THEMED_ICON_NAME = "themed_icon_name"
    }
}
