/*
 * Displays guide cards in a RecyclerView, each wrapped in a shared base card layout whose inner
 * container holds the card's own views. setData swaps the whole list and redraws every row, while
 * notifyItemsChanged redraws only the given positions.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.util.BindableAdapter
import com.pelnenix.bearing.databinding.GuideCardBaseBinding

/**
 * Adapter for cards on the Guide.
 *
 * Bound to a list of [GuideCard]s.
 */
class GuideCardsAdapter : RecyclerView.Adapter<GuideCardsAdapter.ViewHolder>(),
    BindableAdapter {
    private var cards: List<GuideCard> = emptyList()

    override fun setData(data: List<*>) {
        // Replaces the list as given rather than merging, so callers must pass the full card set
        // each time.
        cards = data as List<GuideCard>
        notifyDataSetChanged()
    }

    override fun notifyItemsChanged(positions: Set<*>) {
        for (item in positions) {
            // Positions may be any Number type, and each is converted to Int before notifying.
            notifyItemChanged((item as Number).toInt())
        }
    }

    inner class ViewHolder(private val baseBinding: GuideCardBaseBinding) : RecyclerView.ViewHolder(baseBinding.root) {
        fun bind(card: GuideCard) {
            // data-binding variable id for the card
            baseBinding.setVariable(5, card)
            baseBinding.cardContainer.id = card.id
            // Cleared first because a reused holder may still hold an earlier card's views, which
            // would otherwise pile up.
            baseBinding.cardContent.removeAllViews()
            card.bindContentsToParent(baseBinding.cardContent)
            baseBinding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = GuideCardBaseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(cards[position])
    }

    override fun getItemCount(): Int = cards.size

    /**
     * Each position gets its own view type, so a holder is only reused for that same position.
     */
    override fun getItemViewType(position: Int): Int = position
}
