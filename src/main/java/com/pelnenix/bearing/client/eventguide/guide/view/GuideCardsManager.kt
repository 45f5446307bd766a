package com.pelnenix.bearing.client.eventguide.guide.view

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * The cards of the Guide, in the order they are shown
 */
object GuideCardsManager {

    private val cardIds = listOf(
        R.id.happening_now_card,
        R.id.up_next_card,
        R.id.build_schedule_card,
        R.id.recent_session_card,
        R.id.featured_sessions_card,
        R.id.featured_speakers_card,
        R.id.featured_sponsors_card,
        R.id.event_survey_card,
        R.id.contacts_card,
        R.id.notes_card)

    /**
     * The cards that have something to show now (read from the event database: call off the main thread)
     */
    val cards: MutableList<GuideCard>
        get() = cardIds.map { GuideCardsProvider.get(it) }
            .filter { it.id != 0 }
            .toMutableList()
}
