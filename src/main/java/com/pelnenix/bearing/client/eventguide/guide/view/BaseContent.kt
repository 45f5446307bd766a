package com.pelnenix.bearing.client.eventguide.guide.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard

open class BaseContent : GuideCard.BindableContent {
    val layoutId: Int
    val data: Map<Int, Any>

    constructor(layoutId: Int, variableId: Int, data: Any) {
        this.layoutId = layoutId
        this.data = mapOf(Pair(variableId, data))
    }

    constructor(layoutId: Int, data: Map<Int, Any>) {
        this.layoutId = layoutId
        this.data = data
    }

    /**
     * Makes a binding for this object's layoutId and data, and inflates it into the specified parent ViewGroup.
     *
     * @param parent The ViewGroup to add children to
     */
    override fun bindToParent(parent: ViewGroup) {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
        data.forEach { binding.setVariable(it.key, it.value) }
        binding.executePendingBindings()
        parent.addView(binding.root)
    }
}
