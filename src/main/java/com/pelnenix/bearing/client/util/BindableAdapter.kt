package com.pelnenix.bearing.client.util

/**
 * A recycler adapter whose items are bound from a data-binding expression.
 */
interface BindableAdapter {

    /**
     * Replaces the items shown.
     */
    fun setData(data: List<*>)

    /**
     * Redraws the items at these positions.
     */
    fun notifyItemsChanged(positions: Set<*>)
}
