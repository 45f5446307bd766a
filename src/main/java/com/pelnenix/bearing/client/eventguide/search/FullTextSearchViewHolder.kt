package com.pelnenix.bearing.client.eventguide.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnenix.bearing.R

/** The views of a full text search result row (list_item_search_entry). */
class FullTextSearchViewHolder(view: View) {
    val title: TextView? = view.findViewById(R.id.list_item_title)
    val subtitle: TextView? = view.findViewById(R.id.list_item_subtitle)
    val image: ImageView? = view.findViewById(R.id.list_item_async_image)
}
