package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

/**
 * Content made of one bound item per data object, stacked vertically, optionally with a divider between items.
 *
 * @param itemLayoutId The layout resource id of an item
 * @param boundVariable The variable id each item's data is bound to
 * @param dataSet The data of the items, in order
 * @param dividerVisible Whether a divider is drawn between two items
 */
class VerticalListContent(
    private val itemLayoutId: Int,
    private val boundVariable: Int,
    private val dataSet: List<Any>,
    private val dividerVisible: Boolean = true) : GuideCard.BindableContent {

    override fun bindToParent(parent: ViewGroup) {
        val list = LinearLayout(parent.context)
        list.orientation = LinearLayout.VERTICAL
        list.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (dividerVisible) {
            list.dividerDrawable = parent.context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
                val divider = getDrawable(0)
                recycle()
                divider
            }
            list.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        }

        val inflater = LayoutInflater.from(parent.context)
        for (data in dataSet) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, itemLayoutId, list, true)
            binding.setVariable(boundVariable, data)
            binding.executePendingBindings()
        }
        parent.addView(list)
    }
}
