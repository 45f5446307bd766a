/*
 * ScheduleFilter turns a schedule Uri's query parameters into a map from filter category to a set
 * of ids, and lets callers add or remove entries in that map. From the current map it rebuilds a
 * Uri string, an AND-joined SQL selection with its arguments, and display names for a banner.
 * Person ids are read from person_oid but stored under speaker_oid, and written back as
 * person_oid. Bookmarked is kept as a single flag, not an id list.
 */
package com.pelnenix.bearing.client.eventguide.schedule

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.model.Tag
import com.pelnenix.bearing.client.model.Track
import java.util.Collections
import java.util.LinkedHashMap

public class ScheduleFilter(private val intentData: Uri) {
    /**
     * LinkedHashMap keeps categories in the order they were added. That order drives the rebuilt
     * query string, the SQL clauses with their args, and the banner text. Parsing adds bookmarked,
     * speaker, track, then tag.
     */
    private val filterMap: MutableMap<String, MutableSet<String>> = LinkedHashMap()

    init {
        initFilterMap(intentData)
    }

    constructor(intentDataString: String) : this(Uri.parse(intentDataString))

    private fun initFilterMap(uri: Uri) {

       // Any bookmarked parameter, whatever its value, is stored as the single flag "true".
       uri.getQueryParameters(BOOKMARKED_TAG)?.takeIf(List<String>::isNotEmpty)?.let {filterMap[BOOKMARKED_TAG] = HashSet(listOf(BOOKMARKED_FLAG))}
       // Repeated ids collapse in the set. For example, ?person_oid=7&person_oid=7&track_oid=3
       // gives {speaker_oid={7}, track_oid={3}}.
       uri.getQueryParameters(PERSON_OID_TAG)?.takeIf(List<String>::isNotEmpty)?.let {filterMap[SPEAKER_OID_TAG] = it.toHashSet()}
       uri.getQueryParameters(TRACK_OID_TAG)?.takeIf(List<String>::isNotEmpty)?.let {filterMap[TRACK_OID_TAG] = it.toHashSet()}
       uri.getQueryParameters(TAG_OID_TAG)?.takeIf(List<String>::isNotEmpty)?.let {filterMap[TAG_OID_TAG] = it.toHashSet()}

    }

    val filterQueryString: String
        get() {
            // buildUpon keeps the original scheme, authority and path. clearQuery drops the
            // original parameters, so only the current map state is written.
            val uriBuilder = intentData.buildUpon()
            uriBuilder.clearQuery()
            for (entry in filterMap) {
                val category = entry.key
                // speaker filters are written to the uri as person_oid
                var personKey = if (category == SPEAKER_OID_TAG) {
                    PERSON_OID_TAG
                } else {
                    category
                }
                val ids = entry.value
                // Bookmarked is written once with the flag, ignoring whatever its set holds.
                if (category == BOOKMARKED_TAG) {
                    uriBuilder.appendQueryParameter(BOOKMARKED_TAG, BOOKMARKED_FLAG)
                }
                else {
                    for (id in ids) {
                        uriBuilder.appendQueryParameter(personKey, id)
                    }
                }
            }
            return uriBuilder.toString()
        }



    fun hasFilter(): Boolean {
        return filterMap.isNotEmpty()
    }

    fun hasFilter(filterKey: String): Boolean {
        return filterMap.containsKey(filterKey)
    }

    /**
     * Keys are the stored category names, so speakers are looked up as speaker_oid. A missing
     * category gives false here and 0 below.
     */
    fun hasOidInFilter(filterKey: String, oid: String): Boolean {
        val set = filterMap[filterKey]
        return set != null && set.contains(oid)
    }

    fun getOidCountForFilter(filterKey: String): Int {
        val oidSet = filterMap[filterKey]
        return oidSet?.size ?: 0
    }

    fun clearAllFilter() {
        filterMap.clear()
    }

    /**
     * For bookmarked, the given oid is ignored and the flag set replaces any existing one. Other
     * categories extend their existing set or start a new one.
     */
    fun addFilter(filterKey: String, filterOid: String) {
        if(filterKey == BOOKMARKED_TAG)
            filterMap[BOOKMARKED_TAG] = HashSet(listOf(BOOKMARKED_FLAG))
        else if (filterMap.containsKey(filterKey)) {
            val set = filterMap[filterKey]
            if (set != null) {
                set.add(filterOid)
            }
        } else {
            val set = HashSet(listOf(filterOid))
            filterMap[filterKey] = set
        }
    }

    fun addBookmarkedFilter() {
        addFilter(BOOKMARKED_TAG, BOOKMARKED_FLAG)
    }

    /**
     * Bookmarked drops the whole category regardless of oid. Otherwise the oid is removed, and the
     * category is deleted once its set is empty, so hasFilter(key) sees only non-empty sets.
     */
    fun removeFilter(filterKey: String, filterOid: String?) {
        if(filterKey == BOOKMARKED_TAG)
            filterMap.remove(filterKey)
        else {
            val oidSet = filterMap[filterKey]
            if (oidSet != null && filterOid != null) {
                oidSet.remove(filterOid)
            }
            if (filterMap[filterKey]?.size == 0) {
                filterMap.remove(filterKey)
            }
        }
    }

    fun removeBookmarkedFilter() {
        removeFilter(BOOKMARKED_TAG, null)
    }

    /**
     * Clauses and args come from the same map iteration, so they stay in matching order.
     * Bookmarked adds a clause but no args. For example, {speaker_oid={7}, track_oid={3,4}}
     * appends args 7, 3, 4, with the two track ids in set order.
     */
    fun buildFilterQuery(selectionBuilder: StringBuilder, selectionArgsList: MutableList<String>) {
        selectionBuilder.append(filterMap.asSequence()
            .map { (key,value) -> queryPart(key,value) }.joinToString(separator = " AND "))
        selectionArgsList.addAll(filterMap
            .asSequence()
            .filterNot { (key,_) -> key == BOOKMARKED_TAG }
            .flatMap { (_,value) -> value.asSequence() }
        )
    }

    /**
     * A new FilterNames is built on each access, so its names reflect the map as it is at that
     * moment.
     */
    val filterNames: FilterNames
        get() = FilterNames()

    inner class FilterNames {
        // Tag, speaker and track ids are resolved to names, with nulls dropped and the rest
        // sorted. Bookmarked maps to an empty list, and unknown categories are left out of
        // nameMap.
        private val nameMap: Map<String, List<String>> = filterMap.asSequence().flatMap { (filterCategory, filterOIdsSet) ->
            when (filterCategory) {
                TAG_OID_TAG -> Tag.findByCriteria(Tag::class.java, Tag.COL_OID, filterOIdsSet.toList()).asSequence().map { tag -> tag.name}
                SPEAKER_OID_TAG -> Person.findByCriteria(Person::class.java, Person.COL_OID, filterOIdsSet.toList()).asSequence().map { it.getDisplayName()}
                TRACK_OID_TAG -> Track.findByCriteria(Track::class.java, Track.COL_OID, filterOIdsSet.toList()).asSequence().map{track -> track.name}
                BOOKMARKED_TAG -> emptyList<String>().asSequence()
                else -> null
            }?.let {
                listOf(filterCategory to it.filterNotNull().sorted().toList()
                ).asSequence()
            } ?: emptySequence<Pair<String,List<String>>>()
        }.toMap()

        fun getFilterBannerText(context: Context): String {
            return nameMap.asSequence().flatMap { bannerTextLines(context, it) }.joinToString(", ")
        }

        // Returns "" for a category absent from nameMap.
        fun getDisplayNameByFilterKey(filterKey: String) = nameMap[filterKey]?.joinToString(", ") ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ScheduleFilter) {
            return false
        }
        // Equality compares the rebuilt query strings, which follow category insertion order and
        // each set's iteration order.
        return TextUtils.equals(other.filterQueryString, this.filterQueryString)
    }

    override fun hashCode(): Int {
        // Hashes the Uri given at construction; add and remove calls do not change it.
        return intentData.hashCode()
    }

    public companion object {
        private const val BOOKMARKED_TAG = "bookmarked"
        private const val TAG_OID_TAG = "tag_oid"
        private const val TRACK_OID_TAG = "track_oid"
        private const val PERSON_OID_TAG = "person_oid"
        /**
         * speaker_oid is the key used inside the map, while person_oid is the one used in the Uri.
         */
        private const val SPEAKER_OID_TAG = "speaker_oid"

        private const val BOOKMARKED_FLAG = "true"

        /**
         * Holds one SQL statement per filterable category, keyed by the map key, listing the
         * options that category can offer. The speaker query keeps only presenters who have no
         * group restriction or whose restriction is marked accessible.
         */
        @JvmField
        val QUERY_MAP: Map<String, String> = Collections.unmodifiableMap(mapOf(
                TAG_OID_TAG to "select tags.oid as oid, tags.name as name from tags where tags.oid in (select tag_oid from taggings where entity_table_name = 'activities') order by tags.name collate nocase asc, tags.oid collate nocase asc;",
                TRACK_OID_TAG to "select tracks.oid as oid, tracks.color as icon, tracks.name as name from tracks order by tracks.name collate nocase asc, tracks.oid collate nocase asc;",
                SPEAKER_OID_TAG to "select people.oid as oid, people.display_name as name, people.first_name as firstName, people.last_name as lastName, people.suffix as suffix, coalesce(nullif(people.display_name, ''), people.last_name) as sort_display_last_name, coalesce(nullif(people.display_name, ''), people.first_name) as sort_display_first_name, assets.asset_url as asset_url, assets.asset_path as asset_path from people left outer join assets on assets.entity_record_oid = people.oid and assets.entity_table_name = 'people' and assets.asset_type = 'IMAGE_MAIN' LEFT OUTER JOIN (SELECT entity_record_oid, COUNT(user_groups.oid) > 0 AS accessible FROM group_restrictions LEFT JOIN user_groups ON (group_restrictions.group_oid = user_groups.oid) WHERE entity_table_name = 'people' GROUP BY group_restrictions.entity_record_oid) group_restriction ON (people.oid = group_restriction.entity_record_oid) WHERE (group_restriction.accessible is null or group_restriction.accessible == 1) and people.oid in (select person_oid from presenters) order by coalesce(nullif(people.display_name, ''), people.first_name) collate nocase asc, coalesce(nullif(people.display_name, ''), people.last_name) collate nocase asc, people.oid collate nocase asc;"
        ))

        /**
         * Categories other than the four known ones yield an empty name.
         */
        @JvmStatic
        fun getCategoryName(context: Context, filterCategory: String): String =
            if (filterCategory == TAG_OID_TAG) {
                context.getString(R.string.schedule_filter_tags)
            } else if (filterCategory == BOOKMARKED_TAG) {
                context.getString(R.string.schedule_filter_bookmarked)
            } else if (filterCategory == TRACK_OID_TAG) {
                context.getString(R.string.schedule_filter_tracks)
            } else if (filterCategory == SPEAKER_OID_TAG) {
                context.getString(R.string.schedule_filter_speakers)
            } else {
                ""
            }

    }
}
