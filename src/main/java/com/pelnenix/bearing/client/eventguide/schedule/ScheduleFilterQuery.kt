package com.pelnenix.bearing.client.eventguide.schedule

import android.content.Context

// The parts of a schedule filter (see ScheduleFilter.buildFilterQuery and FilterNames.getFilterBannerText)

/**
 * The selection keeping the schedule rows that match one filter category; it takes the category's oids as
 * arguments, except the bookmarked category which takes none
 */
internal fun queryPart(filterCategory: String, oids: Set<String>): String {
    val placeholders = oids.joinToString(",") { "?" }
    return when (filterCategory) {
        "bookmarked" -> "activity_oid IN (SELECT entity_record_oid FROM bookmarks WHERE entity_table_name = 'activities')"
        "tag_oid" -> "activity_oid IN (SELECT entity_record_oid FROM taggings WHERE entity_table_name = 'activities' AND tag_oid IN ($placeholders))"
        "track_oid" -> "track_oid IN ($placeholders)"
        "speaker_oid" -> "activity_oid IN (SELECT activity_oid FROM presenters WHERE person_oid IN ($placeholders))"
        else -> "1"
    }
}

/**
 * The banner text of one filter category: its name, followed by the names of what it keeps
 */
internal fun bannerTextLines(context: Context, category: Map.Entry<String, List<String>>): Sequence<String> {
    val categoryName = ScheduleFilter.getCategoryName(context, category.key)
    return if (category.value.isEmpty()) {
        sequenceOf(categoryName)
    } else {
        sequenceOf("$categoryName: ${category.value.joinToString(", ")}")
    }
}
