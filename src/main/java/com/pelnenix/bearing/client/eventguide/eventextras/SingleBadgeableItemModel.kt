/*
 * Renders one expandable header row with a title, an icon and a numeric badge, and keeps the badge
 * count current. Subclasses call updateBadge with a suspend block that computes the count. The
 * block runs on the IO dispatcher, the result is stored in badgeCount, and observers are notified.
 * bindHeaderView and setAccessibilityInfo read badgeCount only when the header is bound, so a new
 * count appears on the next bind.
 */
package com.pelnenix.bearing.client.eventguide.eventextras

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.AccessibilityUtility
import com.pelnenix.bearing.client.view.util.ColorSetter
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.view.StyledTextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

abstract class SingleBadgeableItemModel(
    resources: Resources,
    event: Event,
    title: String,
    private val iconResource: Int,
    private val nxUrl: String
) : NavigationItemsModel(resources, event) {
    private val sectionTitle = title
    override fun getSectionTitle() = sectionTitle

    /**
     * Built anew on each read; bindHeaderView reads its "res_id" entry to choose the header icon.
     */
    val buttonItem: JSONObject
        get() = Builder().buildListItem(sectionTitle, iconResource, nxUrl, false)

    var badgeCount: Int = 0

    override fun populateItemsBuilder() = Builder()
    override fun populateItems() {}
    override fun bindHeaderView(
        inflater: LayoutInflater,
        convertView: View?,
        parent: ViewGroup,
        colorSetter: ColorSetter,
        isExpanded: Boolean
    ): View {
        var convertView = convertView
        val header: StyledTextView?
        val headerIcon: ImageView?
        val badge: TextView?

        if (convertView == null) {
            // Inflation happens only when no recycled view is passed in; attachToRoot is false, so
            // the caller attaches the returned view.
            convertView = inflater.inflate(getHeaderViewLayoutRes(), parent, false)
        }
        header = convertView!!.findViewById<View>(R.id.list_header_title) as StyledTextView?
        header?.let {
            it.text = sectionTitle
        }

        headerIcon = convertView.findViewById<View>(R.id.list_header_icon) as ImageView?

        headerIcon?.let {
            val button = buttonItem
            var drawable: Drawable

            try {
                // getInt throws JSONException when "res_id" is absent or cannot be read as an int.
                drawable = it.resources.getDrawable(button.getInt("res_id"))
            } catch (e: JSONException) {
                // fall back to the model's own icon
                drawable = it.resources.getDrawable(iconResource)
            }

            colorSetter.tintWithIconLabelColor(drawable)
            it.setImageDrawable(drawable)
        }

        badge = convertView.findViewById<View>(R.id.list_item_badge) as TextView?

        if (badgeCount > 0) {
            badge?.visibility = View.VISIBLE
            badge?.text = badgeCount.toString()
        } else {
            badge?.visibility = View.GONE
        }

        return convertView
    }

    protected fun updateBadge(block: suspend CoroutineScope.() -> Int) {
        launch {
            // Only the block runs on the IO dispatcher; the assignment and notification below
            // resume in the launching scope's context.
            val count = withContext(Dispatchers.IO) { block() }

            badgeCount = count
            setChanged()
            notifyObservers()
        }
    }

    override fun setAccessibilityInfo(isExpanded: Boolean, convertView: View) {
        // When the count is zero or less, no badge description is set.
        if (badgeCount > 0) {
            val badge = convertView.findViewById<View>(R.id.list_item_badge) ?: return
            val description =
                ApplicationDelegate.getContext().getString(R.string.description_accessibility_badge_count, badgeCount.toString())
            AccessibilityUtility.setContentDescription(badge, description)
        }
    }

    override fun getHeaderViewLayoutRes() = R.layout.list_item_expandable_event_extras_home_header
}
