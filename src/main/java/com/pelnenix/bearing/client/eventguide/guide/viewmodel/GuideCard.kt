package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View
import android.view.ViewGroup

/**
 * A card of the Guide: an optional header, the contents bound below it, and an optional footer with its action.
 * A card made without an id is empty and is not shown.
 */
class GuideCard(
    cardId: Int = 0,
    var header: String? = null,
    var footer: String? = null,
    var footerAction: ((View) -> Unit)? = null
) {
    /**
     * Something that can bind itself into the card's content container
     */
    interface BindableContent {
        fun bindToParent(parent: ViewGroup)
    }

    val id: Int = cardId

    var contents: MutableList<BindableContent>? = null
        private set

    /**
     * Adds content below the card's current contents; returns the card for chaining.
     */
    fun addContent(content: BindableContent): GuideCard {
        val list = contents ?: mutableListOf<BindableContent>().also { contents = it }
        list.add(content)
        return this
    }

    /**
     * Binds every content, in order, into the given parent.
     */
    fun bindContentsToParent(parent: ViewGroup) {
        contents?.forEach { it.bindToParent(parent) }
    }
}
