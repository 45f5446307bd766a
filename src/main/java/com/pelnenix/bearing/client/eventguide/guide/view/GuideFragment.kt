/*
 * Builds the Guide screen from a data-bound layout. It shows a list of Guide cards, whose loading
 * is left to the fragment-scoped view model, and a quick links row filled from the event's launch
 * items. The view model is fetched first in onCreateView because both the binding and the refresh
 * listener use it. onStart asks it for cards on every start, so returning to the screen loads them
 * again. A coroutine scope lives from onCreateView to onDestroyView and is cancelled there, so a
 * launch-item read that ends after the view is gone never reaches the binding.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.LaunchItem
import com.pelnenix.bearing.databinding.NaxGuideLayoutBinding
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home page of an event with the Guide: its quick links and, below, the Guide cards (pull to reload them)
 */
class GuideFragment : Fragment() {

    private lateinit var viewModel: GuideViewModel
    private var binding: NaxGuideLayoutBinding? = null
    private var viewScope: CoroutineScope? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProviders.of(this).get(GuideViewModel::class.java)

        val binding = DataBindingUtil.inflate<NaxGuideLayoutBinding>(inflater, R.layout.nax_guide_layout, container, false)
        binding.setViewModel(viewModel)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = GuideCardsAdapter()
        binding.swipeRefreshContainer.setOnRefreshListener {
            viewModel.loadCards()
            // The spinner is hidden as soon as the reload is asked for, not when the cards arrive.
            binding.swipeRefreshContainer.isRefreshing = false
        }
        this.binding = binding

        // SupervisorJob keeps one failed child from cancelling the scope and any other work
        // launched in it.
        val scope = CoroutineScope(Dispatchers.main + SupervisorJob())
        viewScope = scope
        scope.launch {
            val launchItems = withContext(Dispatchers.IO) { LaunchItem.getAllViewableItems() }
            binding.quickLinksCollapsed.setViewModel(QuickLinksViewModel(launchItems))
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        Event.getSelectedEvent()?.let { activity?.title = it.name }
        viewModel.loadCards()
    }

    override fun onDestroyView() {
        viewScope?.cancel()
        viewScope = null
        binding = null
        super.onDestroyView()
    }
}
