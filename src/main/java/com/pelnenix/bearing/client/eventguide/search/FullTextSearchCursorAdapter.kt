/*
 * Binds full-text search result rows into list items grouped into sections. Each row shows its
 * title straight from the cursor, then loads the matching organization, person or session record
 * in a coroutine to fill in the subtitle and thumbnail. Each view's tag map keeps its view holder
 * and its current bind job across rebinds. The private extensions at the end work out the detail
 * text and image URL for each record.
 */
package com.pelnenix.bearing.client.eventguide.search

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.controller.SectionCursorAdapter
import com.pelnenix.bearing.client.model.EntityMetadata
import com.pelnenix.bearing.client.model.Organization
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.util.ImageLoader
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Adapter for full-text search result cursors, grouped by entity table. */
class FullTextSearchCursorAdapter(
        context: Context?,
        cursor: Cursor?,
        headerLayout: Int,
        groupColumn: Int,
        coroutineScope: CoroutineScope
) : SectionCursorAdapter(context, cursor, headerLayout, groupColumn), CoroutineScope by coroutineScope {
    /**
     * The group value from the cursor is treated as a table name and turned into a plural section
     * header.
     */
    override fun formatGroup(group: String): String {
        return EntityMetadata.pluralDisplayNameForTableName(group)
    }

    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        return layoutInflater.inflate(R.layout.list_item_search_entry, parent, false)
    }

    override fun bindView(view: View?, context: Context?, cursor: Cursor?) {
        // A null view gets nothing bound.
        view ?: return

        // The view's tag holds a map of cached values, including the view holder
        @Suppress("UNCHECKED_CAST")
        val viewValues = view.tag as? MutableMap<String, Any?>
                ?: mutableMapOf<String, Any?>().also { view.tag = it }

        val viewHolder = viewValues["view_holder"] as? FullTextSearchViewHolder
                ?: FullTextSearchViewHolder(view).also { viewValues["view_holder"] = it }

        // Columns 1, 2 and 3 are read as table name, oid and title; a null cursor gives null for
        // all three.
        val klass = cursor?.getString(1)
        val oid = cursor?.getString(2)
        viewHolder.title?.text = cursor?.getString(3)
        // Reset before the async load so a recycled row doesn't keep the previous entry's subtitle
        // or image.
        viewHolder.subtitle?.visibility = View.GONE
        viewHolder.image?.setImageDrawable(null)

        (viewValues["bind_job"] as? Job)?.cancel()
        viewValues["bind_job"] = launch {
            // An unknown table or a missing record ends the job here, leaving the subtitle hidden
            // and the image cleared.
            val (detailText, thumbnailUrl) = when (klass) {
                // These entities are loaded on a background thread.
                "organizations" -> withContext(Dispatchers.Default) { SyncObject.findFirstByOid(Organization::class.java, oid) }?.let { Pair(it.getDetailText(), it.getThumbnailUrl()) }
                "people" -> withContext(Dispatchers.Default) { SyncObject.findFirstByOid(Person::class.java, oid) }?.let { Pair(it.getDetailText(), it.getThumbnailUrl()) }
                "activities" -> withContext(Dispatchers.Default) { SyncObject.findFirstByOid(Session::class.java, oid) }?.let { Pair(it.getDetailText(), it.getThumbnailUrl()) }
                else -> null
            } ?: return@launch

            detailText?.let { viewHolder.subtitle?.let { subtitle -> subtitle.setText(detailText); subtitle.visibility = View.VISIBLE } }
            thumbnailUrl?.let { viewHolder.image?.let { imageView -> ImageLoader.loadImage(imageView, it) } }
        }
    }
}

private fun SyncObject.getThumbnailUrl(): String? {
    val imageAsset = imageMainAsset()
    return when {
        // A non-empty thumbnail URL wins; an empty or null one falls back to the asset URL, which
        // may itself be null.
        imageAsset?.thumbnailUrl?.isEmpty() == false -> imageAsset?.thumbnailUrl
        else -> imageAsset?.assetUrl
    }
}

/**
 * For example, title "Director" with no organization gives "Director"; title and organization both
 * present are joined as "Director, Acme".
 */
private fun Person.getDetailText(): String? {
    val details = listOf(
            getTitle(),
            getOrganization()
    ).filter { !it.isNullOrEmpty() }.joinToString(", ")

    // An empty join becomes null so bindView keeps the subtitle hidden.
    return if(details.isEmpty()) null else details
}

private fun Session.getDetailText(): String? =
        useIfNotNullOrEmpty { getLocationName() }

private fun Organization.getDetailText(): String? =
        useIfNotNullOrEmpty { getLocationName() }
