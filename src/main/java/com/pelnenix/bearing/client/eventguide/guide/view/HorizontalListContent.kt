package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * Content made of one bound item per data object, side by side in a row that scrolls horizontally.
 *
 * @param itemLayoutId The layout resource id of an item
 * @param boundVariable The variable id each item's data is bound to
 * @param dataSet The data of the items, in order
 */
class HorizontalListContent(
    private val itemLayoutId: Int,
    private val boundVariable: Int,
    private val dataSet: List<Any>) : GuideCard.BindableContent {

    override fun bindToParent(parent: ViewGroup) {
        val scrollView = HorizontalScrollView(parent.context)
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.HORIZONTAL
        scrollView.addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val inflater = LayoutInflater.from(parent.context)
        for (data in dataSet) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, itemLayoutId, row, true)
            binding.setVariable(boundVariable, data)
            binding.executePendingBindings()
        }
        parent.addView(scrollView)
    }
}
