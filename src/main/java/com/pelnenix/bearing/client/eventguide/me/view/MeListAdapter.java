/*
 * setViewModel registers the adapter as an Observer of the view model, so each notification
 * reaches update and redraws every row. onBindViewHolder wraps the item at its position in a new
 * MeListItemViewModel and binds it through data binding.
 */
package com.pelnenix.bearing.client.eventguide.me.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel;
import com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListViewModel;
import com.pelnenix.bearing.databinding.MeListItemBinding;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the items of a {@link MeListViewModel}, and shows them again when its badges change
 */
public class MeListAdapter extends RecyclerView.Adapter<MeListAdapter.ViewHolder> implements Observer {

    private MeListViewModel viewModel;

    public MeListViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(MeListViewModel viewModel) {
        // Unregisters from the old view model first, so its later changes no longer redraw this
        // list.
        if (this.viewModel != null) {
            this.viewModel.deleteObserver(this);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.addObserver(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MeListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.me_list_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the same getData list that getItemCount counts, and makes a new item view model on
        // each bind instead of keeping one.
        MeListItemViewModel itemViewModel = MeListItemViewModel.newInstance(viewModel.getData().get(position));
        holder.binding.setViewModel(itemViewModel);
        holder.binding.getRoot().setContentDescription(itemViewModel.getContentDescription(holder.binding.getRoot().getContext()));
        // Applies the binding at once, so the row shows its values when it is laid out rather than
        // on a later frame.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return viewModel == null ? 0 : viewModel.getData().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MeListItemBinding binding;

        ViewHolder(MeListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
