/*
 * Loads the guide cards on the IO dispatcher into an observable list, with loading true during the
 * fetch. When the live_qa feature is on, it then checks whether the happening-now card's session
 * has live Q&A enabled. Cards are found by id through a linear scan that returns -1 when absent. A
 * positive check appends an action content to that card and writes the card back into the list. It
 * then publishes the card's position through cardChangedPositions so the view can rebind that one
 * card, because changes inside the list raise no notification.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.pelnenix.arch.lifecycle.ScopedViewModel
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState
import com.pelnenix.bearing.client.eventguide.guide.view.BaseContent
import com.pelnenix.bearing.client.eventguide.guide.view.GuideCardsManager
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection

class GuideViewModel : ScopedViewModel() {
    val loading = ObservableBoolean()

    val cards = ObservableField<MutableList<GuideCard>>()

    /**
     * Holds the indices of cards whose contents changed; only updateCard sets it, with one index
     * at a time.
     */
    val cardChangedPositions = ObservableField<Set<Int>>()

    private fun getCardIndex(id: Int): Int {
        cards.get()?.forEachIndexed { index, card ->
            if (card.id == id) return index
        }
        return -1
    }

    private fun getCardIndex(card: GuideCard): Int = getCardIndex(card.id)

    fun loadCards() {
        uiScope.launch {
            loading.set(true)
            cards.set(withContext(Dispatchers.IO) { GuideCardsManager.cards })
            // Loading ends before the live Q&A check, so the list shows while the network request
            // is still pending.
            loading.set(false)

            if (ApplicationSettings.isFeatureEnabled("live_qa")) {
                checkLiveQA()
            }
        }
    }

    private fun updateCard(card: GuideCard) {
        val index = getCardIndex(card)
        if (index > -1) {
            cards.get()?.set(index, card)
            cardChangedPositions.set(
                setOf(index)
            )
        }
    }

    private suspend fun checkLiveQA() {
        val happeningNowIndex = getCardIndex(R.id.happening_now_card)
        if (happeningNowIndex <= -1) return

        val card = cards.get()?.get(happeningNowIndex) ?: return
        // Only the card's first content is inspected. It must use the base schedule layout and
        // hold a ScheduleViewModel.
        val content = card.contents?.get(0) ?: return
        // 53 is the data binding variable id the schedule layouts bind to
        if (content !is BaseContent || content.layoutId != R.layout.guide_card_schedule_base ||
            content.data[53] !is ScheduleViewModel) {
            return
        }
        val viewModel = (content.data[53] as ScheduleViewModel)
        val session = viewModel.session ?: return

        val uriBuilder = CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE)
            .appendPath(session.oid)
        val result = withContext(Dispatchers.IO) {
            // The blocking waitForResponse call runs on the IO dispatcher so that the UI scope is
            // not held up.
            CompassHttpClient.getInstance().get(uriBuilder.toString(), null, null).waitForResponse()
        }
        if (result.statusCode == HttpURLConnection.HTTP_OK && result is JsonHttpResult) {
            // A JSON result with no body is treated as an empty object.
            val state = SessionLiveQAState(result.json ?: JSONObject())
            if (state.isEnabled) {
                // The action content uses the same binding variable id, so the action layout
                // receives its view model the same way.
                card.addContent(
                    BaseContent(
                        R.layout.guide_card_schedule_action,
                        53,
                        LiveQAActionViewModel(state, session)
                    )
                )
                updateCard(card)
            }
        }
    }
}
