package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import androidx.databinding.BaseObservable

import com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel
import com.pelnenix.bearing.client.model.LaunchItem

/**
 * The first items of the event's menu, shown as quick links on the Guide.
 * Observable, as the quick links layout's binding registers for its changes.
 */
class QuickLinksViewModel(launchItems: List<LaunchItem>) : BaseObservable() {

    private val data: List<MoreListItemViewModel> = launchItems.take(4).map { MoreListItemViewModel.newInstance(it) }

    /**
     * @return the quick link at the index, or null when there are fewer links
     */
    fun getData(index: Int): MoreListItemViewModel? = data.getOrNull(index)
}
