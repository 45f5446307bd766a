package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GridCellViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * Content laid out as a grid of bound items.
 *
 * @constructor Constructs a GridContent with the given layoutId and data
 *
 * @param itemLayoutId The layout resource id for the data Objects
 * @param dataSet  The set of data to initialize the contained items with.
 * @param columnCount the maximum number of columns to create when automatically positioning children in the grid.
 * @param rowCount the maximum number of rows to create when automatically positioning children in the grid.
 */
open class GridContent(
    private val itemLayoutId: Int,
    private val dataSet: List<Map<Int, Any>>,
    private val columnCount: Int,
    private val rowCount: Int) : GuideCard.BindableContent {

    /**
     * Constructs a GridContent with an itemLayout, boundVariable, data, and optional column/row matrix specification
     *
     * @param itemLayoutId   The layout resource id for the data Objects
     * @param boundVariable The variable id to access in the layout
     * @param dataSet The set of data to create and initialize each cell with.
     * @param columnCount the maximum number of columns to create when automatically positioning children in the grid.
     * @param rowCount the maximum number of rows to create when automatically positioning children in the grid.
     */
    constructor(itemLayoutId: Int, boundVariable: Int, dataSet: List<Any>, columnCount: Int = Integer.MIN_VALUE, rowCount: Int = Integer.MIN_VALUE) :
            this(itemLayoutId, dataSet.map { data -> mapOf(Pair(boundVariable, data)) }, columnCount, rowCount)

    override fun bindToParent(parent: ViewGroup) {
        val grid = GridLayout(parent.context)
        val gridParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gridParams.setMargins(16, 16, 16, 16)
        gridParams.gravity = Gravity.CENTER_HORIZONTAL
        grid.layoutParams = gridParams
        grid.setColumnCount(columnCount)
        grid.setRowCount(rowCount)
        grid.orientation = GridLayout.HORIZONTAL

        val inflater = LayoutInflater.from(parent.context)
        for (rowData in dataSet) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, itemLayoutId, grid, true)
            for ((boundVariable, data) in rowData) {
                binding.setVariable(boundVariable, data)
                if (data is GridCellViewModel) {
                    val layoutParams = binding.root.layoutParams as GridLayout.LayoutParams
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, data.columnSpan, 1f)
                    layoutParams.rowSpec = GridLayout.spec(Integer.MIN_VALUE, data.rowSpan, 1f)
                    binding.root.layoutParams = layoutParams
                }
            }
            binding.executePendingBindings()
        }
        parent.addView(grid)
    }
}
