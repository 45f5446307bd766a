/*
 * Builds the cards of an event guide screen on demand. The single entry point, get, maps a card
 * resource id to a GuideCard. It fills the card from content-provider and model queries run at
 * call time, or returns an empty GuideCard when there is nothing to show or the id is unknown.
 * Each branch calls a query helper below, picks a layout (single item, vertical list, horizontal
 * list or grid) and binds view models under variable id 53. Time-based queries format "now" in the
 * selected event's time zone. The my-schedule builder decides whether those queries read the
 * user's own schedule or all activity tracks. The object holds no state, so every call reruns its
 * queries.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.text.TextUtils
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.guide.util.FeaturedSpeakerHelper
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper
import com.pelnenix.bearing.client.eventguide.guide.util.ItemsRandomizer
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ContactViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.MapActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.NoteViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PollActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SurveyActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ViewAllContactsViewModel
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.Contact
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.GroupRestriction
import com.pelnenix.bearing.client.model.LaunchItem
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.model.SettingsHelper
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.Survey.SurveyType
import com.pelnenix.bearing.client.model.Tag
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler
import com.pelnenix.bearing.client.util.db.EventContentProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object GuideCardsProvider {

    /**
     * Always returns a GuideCard; a bare GuideCard() with no id or content stands for "do not show
     * this card". Every when branch assigns card exactly once, which lets it be a val without an
     * initializer.
     */
    fun get(cardId: Int): GuideCard {
        val card: GuideCard

        // The second argument of every card content (53) is the binding variable id
        when (cardId) {
            R.id.featured_sessions_card -> {
                val featuredSessions = getFeaturedSessions()

                if (featuredSessions.isNotEmpty()) {
                    card = GuideCard(
                        cardId = cardId,
                        header = getString(R.string.card_featured_sessions_header),
                        footer = getString(R.string.card_featured_sessions_footer),
                        footerAction = ::getFeaturedSessionsAction)

                    // Once the event has started, the first three sessions are kept in the query's
                    // order (start time, then name). Before that, ItemsRandomizer picks three, so
                    // the card varies between calls.
                    val cardSessions = if (Event.getSelectedEvent()?.hasStarted() == true)
                        featuredSessions.take(3).toMutableList()
                    else
                        ItemsRandomizer.randomize(featuredSessions, 3, false)

                    card.addContent(VerticalListContent(R.layout.guide_card_schedule_base, 53, cardSessions))
                } else {
                    card = GuideCard()
                }
            }
            R.id.happening_now_card -> {
                val happeningNowSchedules = getHappeningNowSchedules()

                card = when {
                    // With exactly one session running, the card shows that session plus its poll
                    // actions. The action list can be empty, because getSurveyActions returns
                    // nothing unless the POLL feature is enabled.
                    happeningNowSchedules.size == 1 -> {
                        GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_happening_now_header))
                            .addContent(BaseContent(R.layout.guide_card_schedule_base, 53, happeningNowSchedules[0]))
                            .addContent(VerticalListContent(R.layout.guide_card_schedule_action, 53,
                                getSurveyActions(happeningNowSchedules[0], SurveyType.POLLING), false))
                    }
                    // With several sessions running at once, none is singled out. The text row and
                    // the footer share the same action reference, so both lead to the same place.
                    happeningNowSchedules.size > 1 -> {
                        val action = ::getHappeningNowAction

                        GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_happening_now_header),
                            footer = getString(R.string.card_happening_now_footer),
                            footerAction = action)
                            .addContent(BaseContent(
                                R.layout.guide_card_simple_text_action_content,
                                53,
                                SimpleTextActionViewModel(
                                    text = getString(R.string.card_happening_now_concurrent_text),
                                    action = action
                                )
                            ))
                    }
                    else -> GuideCard()
                }
            }
            R.id.build_schedule_card -> {
                val event = Event.getSelectedEvent()

                // Shown only when the event has my-schedule enabled, its schedule is not hidden,
                // and the user has no non-declined item on my schedule. Because && short-circuits,
                // the hasItemOnMySchedule query runs only after the cheaper checks pass.
                card = if (event != null &&
                        event.isMyScheduleEnabled &&
                        !event.featureEnabled(Event.Feature.HIDE_EVENT_SCHEDULE) &&
                        !hasItemOnMySchedule()) {
                    val action = ::getBuildScheduleAction
                    val viewModel = SimpleTextButtonViewModel(action = action)

                    // Only the body and button text depend on login state; the action is the same
                    // for both.
                    if (AuthenticationHelper.isAuthenticated()) {
                        viewModel.text = getString(R.string.card_build_schedule_logged_in_body)
                        viewModel.actionText = getString(R.string.card_build_schedule_logged_in_button)
                    } else {
                        viewModel.text = getString(R.string.card_build_schedule_not_logged_in_body)
                        viewModel.actionText = getString(R.string.card_build_schedule_not_logged_in_button)
                    }

                    GuideCard(cardId, getString(R.string.card_build_schedule_header))
                            .addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 53, viewModel))
                } else {
                    GuideCard()
                }
            }
            R.id.up_next_card -> {
                val upNextSchedules = getUpNextSchedules()

                card = when {
                    // Only the first two entries are compared. For example, start times 10:00,
                    // 10:00, 11:00 give the "concurrent" card, while 10:00, 11:00 show the 10:00
                    // session on its own. This relies on the criteria helper's sort order putting
                    // the earliest starts first.
                    upNextSchedules.size > 1 && upNextSchedules[0].startTime == upNextSchedules[1].startTime -> {
                        val action = ::getUpNextAction

                        GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_up_next_header),
                            footer = getString(R.string.card_up_next_footer),
                            footerAction = action)
                            .addContent(BaseContent(R.layout.guide_card_simple_text_action_content, 53, SimpleTextActionViewModel(getString(R.string.card_up_next_concurrent_text), action)))
                    }
                    upNextSchedules.isNotEmpty() -> {
                        val schedule = upNextSchedules[0]

                        with(GuideCard(cardId = cardId, header = getString(R.string.card_up_next_header))) {
                            addContent(BaseContent(R.layout.guide_card_schedule_base, 53, schedule))

                            // Inside run, this is the session, so this@with is needed to reach the
                            // card. TextUtils.isEmpty treats a null locationOid as empty, so
                            // sessions without a location get no map action.
                            schedule.session?.run {
                                if (!TextUtils.isEmpty(locationOid)) {
                                    this@with.addContent(BaseContent(R.layout.guide_card_schedule_action, 53, MapActionViewModel(this)))
                                }
                            }

                            // The card is returned from with, so it becomes the value of this when
                            // branch.
                            this
                        }
                    }
                    else -> GuideCard()
                }
            }
            R.id.recent_session_card -> {
                val recentSessionSchedules = getRecentSessionSchedules()

                card = when {
                    // The list is sorted by end_datetime descending and holds at most two entries.
                    // Two sessions ending at the same moment get the "concurrent" card instead of
                    // either session.
                    recentSessionSchedules.size > 1 && recentSessionSchedules[0].endTime == recentSessionSchedules[1].endTime -> {
                        val action = ::getSessionCommentAction

                        GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_recent_session_header),
                            footer = getString(R.string.card_recent_session_footer),
                            footerAction = action)
                            .addContent(BaseContent(R.layout.guide_card_simple_text_action_content, 53, SimpleTextActionViewModel(getString(R.string.card_recent_session_concurrent_text), action)))
                    }
                    // getRecentSessionSchedules keeps only sessions that have at least one
                    // standard survey action, so this action list is expected to be non-empty
                    // here.
                    recentSessionSchedules.isNotEmpty() -> {
                        GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_recent_session_header))
                            .addContent(BaseContent(R.layout.guide_card_schedule_base, 53, recentSessionSchedules[0]))
                            .addContent(VerticalListContent(R.layout.guide_card_schedule_action, 53,
                                getSurveyActions(recentSessionSchedules[0], SurveyType.STANDARD), false))
                    }
                    else -> GuideCard()
                }
            }
            R.id.featured_sponsors_card -> {
                val featuredSponsors = getFeaturedSponsors()

                card = if (featuredSponsors.isNotEmpty()) {
                    // The sponsor view models come from a fresh query on each call, so the span
                    // change below affects only this card.
                    val action = ::getFeaturedSponsorsAction

                    // Account for grid sizing to display properly in the view
                    if (featuredSponsors.size % 2 == 1) {
                        // Shouldn't fail here because we just checked for
                        // isNotEmpty above.
                        featuredSponsors.last().gridColumnSpan = 2
                    }

                    // With five sponsors in two columns, the rows hold two, two and then the fifth
                    // spanning both columns, as set just above.
                    GuideCard(
                        cardId = cardId,
                        header = getString(R.string.card_featured_sponsors_header),
                        footer = getString(R.string.card_featured_sponsors_footer),
                        footerAction = action)
                        .addContent(GridContent(
                            R.layout.guide_card_featured_sponsors_item,
                            53,
                            featuredSponsors,
                            columnCount = 2))
                } else {
                    GuideCard()
                }
            }
            R.id.contacts_card -> {
                val contacts = getContacts()

                card = if (contacts.isNotEmpty()) {
                    val action = ::getContactsAction

                    with(GuideCard(cardId, getString(R.string.card_contacts_header), getString(R.string.card_contacts_footer), action)) {
                        // More than 15 contacts show the 15 newest plus a "view all" tile, 16
                        // items in total. Exactly 15 show all of them and no tile.
                        if (contacts.size > 15) {
                            val mutableContacts = contacts.take(15).toMutableList()

                            mutableContacts.add(ViewAllContactsViewModel())

                            addContent(HorizontalListContent(
                                    R.layout.guide_card_contact_vertical,
                                    53,
                                    mutableContacts))
                        } else {
                            addContent(HorizontalListContent(
                                    R.layout.guide_card_contact_vertical,
                                    53,
                                    contacts))
                        }

                        // The export button is added after the list, whatever the number of
                        // contacts.
                        addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 53, SimpleTextButtonViewModel(
                                actionText = getString(R.string.card_contacts_export_button),
                                action = ::getContactsExportAction)))
                    }
                } else {
                    GuideCard()
                }
            }
            R.id.featured_speakers_card -> {
                val speakers = FeaturedSpeakerHelper.getFeaturedSpeakers()

                card = if (speakers.isNotEmpty()) {
                    // As with sessions, the first 16 speakers are kept in the helper's order after
                    // the event has started, and a random 16 are picked before that.
                    val cardSpeakers = if (Event.getSelectedEvent()?.hasStarted() == true)
                        speakers.take(16).toMutableList()
                    else
                        ItemsRandomizer.randomize(speakers, 16, false)

                    // This local card shadows the outer one. Both apply branches below return it,
                    // so it becomes the value of the enclosing if.
                    val card = GuideCard(
                            cardId = cardId,
                            header = getString(R.string.card_featured_speakers_header))

                    // The footer is set after construction because it depends on a launch-item
                    // lookup, not on the speakers themselves.
                    if (isFeaturedSpeakersFooterVisible()) {
                        card.apply {
                            footer = getString(R.string.card_featured_speakers_footer)
                            footerAction = ::getFeaturedSpeakersFooterAction
                        }
                    }

                    // Fewer than four speakers go in one vertical list. Otherwise the first
                    // speaker gets a full row and the rest scroll horizontally; for example, 10
                    // speakers give 1 vertical and 9 horizontal items.
                    if (cardSpeakers.size < 4) {
                        card.apply {
                            addContent(VerticalListContent(R.layout.guide_card_person_base, 53, cardSpeakers))
                        }
                    } else {
                        card.apply {
                            addContent(VerticalListContent(R.layout.guide_card_person_base, 53,
                                    cardSpeakers.take(1)))
                            addContent(HorizontalListContent(R.layout.guide_card_person_vertical, 53,
                                    cardSpeakers.drop(1)))
                        }
                    }
                } else {
                    GuideCard()
                }
            }
            R.id.event_survey_card -> {
                // The card exists only when the surveyHubUrl setting has a non-empty value.
                val surveyUrl = SettingsHelper.settingValueForName("surveyHubUrl")

                card = if (!surveyUrl.isNullOrEmpty()) {
                    val loginRequiredSetting = SettingsHelper.settingValueForName("surveyHubLoginRequired")
                    // If the setting is absent, login is required. If it is present,
                    // settingEnabledForKey decides.
                    val loginRequired = loginRequiredSetting == null || SettingsHelper.settingEnabledForKey("surveyHubLoginRequired")

                    GuideCard(cardId, getString(R.string.card_survey_hub_header)).apply {
                        addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 53,
                                SimpleTextButtonViewModel(getString(R.string.card_survey_hub_text),
                                        getString(R.string.card_survey_hub_button),
                                        surveyHubAction(loginRequired, surveyUrl))))
                    }
                } else {
                    GuideCard()
                }
            }
            R.id.notes_card -> {
                val notes = getNotes()

                card = if (notes.isNotEmpty()) {
                    val action = ::getNotesAction

                    with(GuideCard(cardId, getString(R.string.card_notes_header), getString(R.string.card_notes_footer), action)) {
                        // Only the three newest notes are listed, but the export action receives
                        // the full list.
                        addContent(VerticalListContent(R.layout.guide_card_schedule_base, 53,
                                notes.take(3), dividerVisible = true))
                        addContent(BaseContent(R.layout.guide_card_simple_text_button_content, 53, SimpleTextButtonViewModel(
                                actionText = getString(R.string.card_notes_export_button),
                                action = notesExportAction(notes))))
                    }
                } else {
                    GuideCard()
                }
            }
            else -> card = GuideCard()
        }

        return card
    }

    /**
     * Resolves strings through the application context, so the result follows that context's
     * configuration rather than any activity's.
     */
    fun getString(resId: Int): String {
        return ApplicationDelegate.getContext().getString(resId)
    }

    /**
     * With my-schedule enabled, this returns the my-schedule URL after
     * NavigatorUrl.interceptScheduleRelatedUrl has processed it. Otherwise it returns the
     * activities URL, with the tab parameter set to the schedule tab's resource id as a decimal
     * string.
     */
    fun getMyScheduleUrl(): String {
        val event = Event.getSelectedEvent()

        return if (event != null && event.isMyScheduleEnabled) {
            NavigatorUrl.interceptScheduleRelatedUrl("nx://mySchedule")
        } else {
            CompassUriBuilder().apply {
                encodedPath("nx://activities")
                appendQueryParameter("tab", R.id.schedule_tab.toString())
            }.toString()
        }
    }

    /**
     * With my-schedule enabled, queries target the "my-schedule" list, limited to the current user
     * and skipping declined invitations. Otherwise they target all "activity-tracks". Callers add
     * their own time bounds before build().
     */
    fun getMyScheduleCriteriaHelperBuilder(): ScheduleCriteriaHelper.Builder {
        val event = Event.getSelectedEvent()

        return if (event != null && event.isMyScheduleEnabled) {
            ScheduleCriteriaHelper.Builder()
                    .listName("my-schedule")
                    .ignoreState(ScheduleItemInvitee.State.DECLINED)
                    .onlyLoggedInUser(User.getInstance().ident)
        } else {
            ScheduleCriteriaHelper.Builder()
                    .listName("activity-tracks")
        }
    }

    // -------------- Queries & helpers --------------

    fun getFeaturedSessions(): List<ScheduleViewModel> {
        // Selects featured sessions that have not yet ended, sorted by start time and then by name
        // without regard to case.
        val listUri = EventContentProvider.buildListUri(Event.getSelectedEvent(),
            "activity-tracks").build()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .apply { timeZone = Event.getSelectedEventTimeZone() }
        val selection = "featured = ? and end_datetime > ?"
        // The "1" matches the featured flag. The second argument is now, formatted in the event's
        // time zone with the pattern used by the other queries here.
        val selectionArgs = arrayOf("1", dateFormat.format(GuideHelper.getToday(dateFormat.timeZone).time))
        val sortOrder = "start_datetime, name COLLATE NOCASE ASC"

        // use closes the cursor. A null cursor falls through to an empty list.
        ApplicationDelegate.getContext().contentResolver.query(listUri, null,
                selection, selectionArgs, sortOrder)?.use {
            val viewModels = mutableListOf<ScheduleViewModel>()

            while (it.moveToNext()) {
                viewModels.add(ScheduleViewModel(it))
            }

            return viewModels
        }

        return mutableListOf()
    }

    fun getHappeningNowSchedules(): List<ScheduleViewModel> {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .apply { timeZone = Event.getSelectedEventTimeZone() }
        // Selects sessions that started before now and end after now. getToday is called once for
        // each bound.
        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .startTimeBefore(dateFormat.format(GuideHelper.getToday(dateFormat.timeZone).time))
                .endTimeAfter(dateFormat.format(GuideHelper.getToday(dateFormat.timeZone).time)).build()

        // No sort order is passed, so when a single session is found it is whichever row the
        // provider returns first.
        ApplicationDelegate.getContext().contentResolver.query(scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs, null)?.use {
            val viewModels = mutableListOf<ScheduleViewModel>()

            while (it.moveToNext()) {
                viewModels.add(ScheduleViewModel(it, false,
                        showLocationDisplayMode = ScheduleViewModel.LocationDisplayMode.NONE))
            }

            return viewModels
        }

        return mutableListOf()
    }

    /**
     * Returns an empty list when the schedule has no session, when the feature for the requested
     * type (POLL or SURVEY) is off, or for any other survey type. Otherwise the session's tag
     * names are used to find related surveys.
     */
    fun getSurveyActions(schedule: ScheduleViewModel, surveyType: SurveyType): List<ScheduleActionViewModel> {
        val session = schedule.session
        val actions = mutableListOf<ScheduleActionViewModel>()

        if (session != null) {
            if (surveyType == SurveyType.POLLING) {
                if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.POLL) != true) return actions
            } else if (surveyType == SurveyType.STANDARD) {
                if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.SURVEY) != true) return actions
            } else {
                return actions
            }

            val tagNames = Tag.getRelatedTagsForEntity("activities",
                    session.oid,
                    "name COLLATE NOCASE ASC")
                    .map { it.name }
                    .toSet()
            val surveys = Survey.getRelatedSurveys(session, tagNames, surveyType)

            // When there are several surveys, the first action added is built with isLast = true
            // and showSeparator = true, and later ones with false. A lone survey uses the
            // constructor defaults. For example, three polls give the flags true/separator, false,
            // false in that order.
            surveys.forEach { survey: Survey ->
                if (surveyType == SurveyType.POLLING) {
                    actions.add(
                        when {
                            surveys.size > 1 && actions.size == 0 -> PollActionViewModel(survey, session, isLast = true, showSeparator = true)
                            surveys.size > 1 && actions.size > 0 -> PollActionViewModel(survey, session, false)
                            else -> PollActionViewModel(survey, session)
                        })
                } else if (surveyType == SurveyType.STANDARD) {
                    actions.add(
                        when {
                            surveys.size > 1 && actions.size == 0 -> SurveyActionViewModel(survey, session, isLast = true, showSeparator = true)
                            surveys.size > 1 && actions.size > 0 -> SurveyActionViewModel(survey, session, false)
                            else -> SurveyActionViewModel(survey, session)
                        })
                }
            }
        }
        return actions
    }

    fun getUpNextSchedules(): List<ScheduleViewModel> {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .apply { timeZone = Event.getSelectedEventTimeZone() }
        // The window runs from now to 24 hours later. For example, at 09:00 it covers starts after
        // 09:00 today and before 09:00 tomorrow.
        val windowEnd = GuideHelper.getToday(dateFormat.timeZone).apply { add(Calendar.HOUR_OF_DAY, 24) }
        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .startTimeAfter(dateFormat.format(GuideHelper.getToday(dateFormat.timeZone).time))
                .startTimeBefore(dateFormat.format(windowEnd.time))
                .build()

        ApplicationDelegate.getContext().contentResolver.query(scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                scheduleCriteriaHelper.sortOrder)?.use {
            val viewModels = mutableListOf<ScheduleViewModel>()

            while (it.moveToNext()) {
                viewModels.add(ScheduleViewModel(contentCursor = it,
                        showLocationDisplayMode = ScheduleViewModel.LocationDisplayMode.SHOW_IF_NO_MAP))
            }

            return viewModels
        }

        return mutableListOf()
    }

    fun getRecentSessionSchedules(): List<ScheduleViewModel> {
        val viewModels = mutableListOf<ScheduleViewModel>()

        // When surveys are disabled, the query is skipped entirely, because only sessions with
        // survey actions would be kept.
        if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.SURVEY) != true) return viewModels

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .apply { timeZone = Event.getSelectedEventTimeZone() }
        // Covers sessions that ended in the last 12 hours. For example, at 18:00 it keeps end
        // times between 06:00 and 18:00.
        val windowStart = GuideHelper.getToday(dateFormat.timeZone).apply { add(Calendar.HOUR_OF_DAY, -12) }
        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .endTimeAfter(dateFormat.format(windowStart.time))
                .endTimeBefore(dateFormat.format(GuideHelper.getToday(dateFormat.timeZone).time))
                .build()

        ApplicationDelegate.getContext().contentResolver.query(scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                "end_datetime DESC")?.use {
            // Collects at most two sessions, which is all get needs to compare end times. Rows
            // without standard survey actions are skipped, so more than two rows may be read.
            while (it.moveToNext() && viewModels.size < 2) {
                val viewModel = ScheduleViewModel(contentCursor = it,
                        showLocationDisplayMode = ScheduleViewModel.LocationDisplayMode.NONE)

                if (getSurveyActions(viewModel, SurveyType.STANDARD).isNotEmpty()) {
                    viewModels.add(viewModel)
                }
            }
        }

        return viewModels
    }

    fun isFeaturedSpeakersFooterVisible(): Boolean {
        // All three LIKE patterns must match the same URL: a custom-list link whose list name and
        // title are both Speakers.
        val selectionArguments = arrayOf("%nx://customList%", "%listName=Speakers%", "%title=Speakers%")
        val launchItems = LaunchItem.findByCriteria(LaunchItem::class.java, "url LIKE ? AND url LIKE ? AND url LIKE ?", selectionArguments)

        for (launchItem in launchItems) {
            // One viewable launch item is enough to show the footer. If none match or none are
            // allowed, the result is false.
            if (GroupRestriction.isUserAllowedToViewEntity("launch_items", launchItem.oid)) {
                return true
            }
        }

        return false
    }

    fun getFeaturedSponsors(): List<SponsorViewModel> {
        // IFNULL turns a null asset_url into an empty string, so sponsors with no asset are
        // excluded whether the field is null or empty.
        val selection = "featured = ? AND IFNULL(asset_url, '') != ''"
        val sortOrder = "organization_name COLLATE NOCASE ASC"

        ApplicationDelegate.getContext().contentResolver.query(SponsorsContentProvider.getUri(), null,
                selection, arrayOf("1"), sortOrder)?.use {
            val viewModels = mutableListOf<SponsorViewModel>()

            while (it.moveToNext()) {
                viewModels.add(SponsorViewModel(it))
            }

            return viewModels
        }

        return mutableListOf()
    }

    /**
     * Counts the current user's non-declined my-schedule rows. A null cursor counts as 0, so the
     * result is then false.
     */
    fun hasItemOnMySchedule() = ScheduleCriteriaHelper.Builder()
            .listName("my-schedule")
            .ignoreState(ScheduleItemInvitee.State.DECLINED)
            .onlyLoggedInUser(User.getInstance().ident)
            .build().let {
                ApplicationDelegate.getContext().contentResolver.query(it.listUri,
                        null,
                        it.selection,
                        it.selectionArgs,
                        null)?.use { it.count } ?: 0
            } > 0

    fun getContacts(): List<PersonViewModel> {
        // Builds the clause status == '<accepted>' by embedding the status's string form in
        // quotes, and orders contacts by updated_at, newest first.
        val whereClause = String.format("%s == '%s'", "status", Contact.Status.accepted)
        val sortOrder = String.format("julianday(%s) DESC", "updated_at")

        return Contact.findByCriteria(Contact::class.java, whereClause, sortOrder)
                .map { ContactViewModel(it) }
    }

    fun getNotes(): List<NoteViewModel> {
        val selection = "share_type = ?  AND " +
                "( status != ? OR status IS NULL )"
        // A note is any NOTE share that is not deleted. The IS NULL test is needed because status
        // != ? is not true for rows whose status is NULL, which would otherwise be dropped.
        val selectionArguments = arrayOf(CompassItem.ShareType.NOTE.name, CompassItem.Status.deleted.name)
        val sortOrder = String.format("julianday(%s) DESC", "updated_at")

        return CompassItem.findByCriteria(CompassItem::class.java, selection, selectionArguments, sortOrder)
                .map {
                    // Looks up the name of the item each note is attached to; this runs once per
                    // note.
                    val entityName = SocialSharingHandler.getSharedItemName(it.entityTableName, it.entityRecordOid)

                    return@map NoteViewModel(MyNote(it, entityName))
                }
    }
}
