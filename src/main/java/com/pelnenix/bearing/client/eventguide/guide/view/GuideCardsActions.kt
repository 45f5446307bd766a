package com.pelnenix.bearing.client.eventguide.guide.view

import android.content.Intent
import android.net.Uri
import android.view.View
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.NoteViewModel
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

// The footer and button actions of the Guide cards (see GuideCardsProvider)

private fun View.openNxUrl(nxUrl: String) {
    context.startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(context, nxUrl))
}

private fun activitiesUrl(): String = CompassUriBuilder().apply {
    encodedPath("nx://activities")
    appendQueryParameter("tab", R.id.schedule_tab.toString())
}.toString()

private fun customListUrl(name: String): String = CompassUriBuilder().apply {
    encodedPath("nx://customList")
    appendQueryParameter("listName", name)
    appendQueryParameter("title", name)
}.toString()

/** "View All Sessions": the event schedule */
fun getFeaturedSessionsAction(view: View) = view.openNxUrl(activitiesUrl())

/** "View All Sessions Happening Now": the user's schedule (or the event's when there is no My Schedule) */
fun getHappeningNowAction(view: View) = view.openNxUrl(GuideCardsProvider.getMyScheduleUrl())

/** Build the schedule: browse the sessions, after logging in when logged out */
fun getBuildScheduleAction(view: View) {
    if (AuthenticationHelper.isAuthenticated()) {
        view.openNxUrl(activitiesUrl())
    } else {
        AuthenticationHelper.redirectActivityToLoginPage(view.context, activitiesUrl())
    }
}

/** "View My Schedule" */
fun getUpNextAction(view: View) = view.openNxUrl(GuideCardsProvider.getMyScheduleUrl())

/** "View Recent Sessions": the schedule, where the sessions that just ended can be rated and commented */
fun getSessionCommentAction(view: View) = view.openNxUrl(GuideCardsProvider.getMyScheduleUrl())

/** "View All Sponsors" */
fun getFeaturedSponsorsAction(view: View) = view.openNxUrl(customListUrl("Sponsors"))

/** "View All Contacts" */
fun getContactsAction(view: View) = view.openNxUrl("nx://contacts")

/** "Export Contacts": the export screen of the contacts */
fun getContactsExportAction(view: View) = view.openNxUrl("nx://contactExport")

/** "View All Speakers": the speakers list of the event's menu */
fun getFeaturedSpeakersFooterAction(view: View) = view.openNxUrl(customListUrl("Speakers"))

/** "View All Notes" */
fun getNotesAction(view: View) = view.openNxUrl("nx://notes")

/**
 * Opens the event survey page, after logging in when the survey needs it
 */
fun surveyHubAction(loginRequired: Boolean, surveyUrl: String): (View) -> Unit = { view ->
    if (loginRequired && !AuthenticationHelper.isAuthenticated()) {
        AuthenticationHelper.redirectActivityToLoginPage(view.context, surveyUrl)
    } else {
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl)))
    }
}

/**
 * Sends the given notes by e-mail (or any app that takes text): each note under the name of what it is about
 */
fun notesExportAction(notes: List<NoteViewModel>): (View) -> Unit = { view ->
    val body = notes.joinToString("\n\n") { note ->
        if (note.subText.isEmpty()) note.title else "${note.subText}\n${note.title}"
    }
    val subject = view.context.getString(R.string.my_notes_title)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
    }
    view.context.startActivity(Intent.createChooser(intent, view.context.getString(R.string.card_notes_export_button)))
}
