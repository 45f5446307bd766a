package com.pelnenix.bearing.client.eventguide.guide.util

/**
 * Picks items at random, so that cards showing a few of many items vary from one visit to the next
 */
object ItemsRandomizer {

    /**
     * Picks up to count distinct items of the list at random.
     *
     * @param keepOrder whether the picked items keep the order they have in the list; otherwise they come shuffled
     */
    fun <T> randomize(items: List<T>, count: Int, keepOrder: Boolean): MutableList<T> {
        val indices = items.indices.shuffled().take(count)
        val picked = if (keepOrder) indices.sorted() else indices
        return picked.map { items[it] }.toMutableList()
    }
}
