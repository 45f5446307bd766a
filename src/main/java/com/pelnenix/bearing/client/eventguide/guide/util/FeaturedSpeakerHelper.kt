/*
 * Returns featured speakers who still have a session that has not ended, with one entry per
 * speaker. The current time is formatted as text in the event's time zone and bound to a raw SQL
 * query. Each cursor row becomes a SpeakerViewModel, ordered by earliest session start and then by
 * display name.
 */
package com.pelnenix.bearing.client.eventguide.guide.util

import android.database.Cursor

import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SpeakerViewModel
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.db.StorageManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

object FeaturedSpeakerHelper {
    fun getFeaturedSpeakers(): List<SpeakerViewModel> {
        // The query compares this text with end_datetime as strings. That ordering is correct only
        // when the stored values use the same zero-padded, fixed-width layout.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

        // Without a selected event, the formatter keeps the device's default time zone.
        if (Event.getSelectedEvent() != null) {
            dateFormat.timeZone = Event.getSelectedEventTimeZone()
        }

        // The display name falls back to first and last name when it is empty or null, and the
        // person's own organization name wins over the linked organization's. In the subquery,
        // accessible is 1 when any restriction row matches a user group, and speakers with no
        // restriction rows get NULL and are kept. The featured and end_datetime filters also drop
        // rows where the joins found no person or activity. Grouping by speaker with MIN makes
        // SQLite take the other session columns from the earliest session still running.
        val data: Cursor? =
            StorageManager.getInstance().databaseQueryHelper.cursorForRawQuery(
                "SELECT \n" +
                    "    p.oid AS speaker_oid, \n" +
                    "    p.featured AS speaker_featured, \n" +
                    "    p.first_name AS speaker_first_name, \n" +
                    "    p.last_name AS speaker_last_name, \n" +
                    "    COALESCE(NULLIF(p.display_name, ''), p.first_name || ' ' || p.last_name) AS speaker_display_name, \n" +
                    "    p.title AS speaker_title, \n" +
                    "    COALESCE(NULLIF(p.organization_name, ''), NULLIF(o.organization_name, '')) AS speaker_organization_name, \n" +
                    "    assets.asset_url AS speaker_asset_url, \n" +
                    "    a.oid AS session_oid, \n" +
                    "    a.featured AS session_featured, \n" +
                    "    a.name AS session_name, \n" +
                    "    MIN(a.start_datetime) AS session_start_datetime, \n" +
                    "    a.end_datetime AS session_end_datetime \n" +
                    "FROM presenters s \n" +
                    "LEFT OUTER JOIN people p ON p.oid = s.person_oid \n" +
                    "LEFT OUTER JOIN activities a ON a.oid = s.activity_oid \n" +
                    "LEFT OUTER JOIN organizations o ON p.organization_oid = o.oid \n" +
                    "LEFT OUTER JOIN assets ON assets.entity_table_name = 'people' \n" +
                    "    AND assets.entity_record_oid = p.oid \n" +
                    "    AND assets.asset_type = 'IMAGE_MAIN' \n" +
                    "LEFT OUTER JOIN \n" +
                    "    (\n" +
                    "    SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible \n" +
                    "    FROM group_restrictions gr \n" +
                    "    LEFT JOIN user_groups g ON (gr.group_oid = g.oid) \n" +
                    "    WHERE entity_table_name = 'people' \n" +
                    "    GROUP BY gr.entity_record_oid \n" +
                    "    ) gr ON p.oid = gr.entity_record_oid \n" +
                    "WHERE (gr.accessible IS NULL OR gr.accessible = 1) AND p.featured = 1 AND a.end_datetime > ? \n" +
                    "GROUP BY speaker_oid \n" +
                    "ORDER BY session_start_datetime ASC, speaker_display_name ASC",
                arrayOf(dateFormat.format(Date()))
            )

        val speakers: MutableList<SpeakerViewModel> = ArrayList()
        // use closes the cursor afterwards, and a null cursor yields an empty list.
        data.use {
            while (it != null && it.moveToNext()) {
                speakers.add(SpeakerViewModel(it))
            }
        }
        return speakers
    }
}
