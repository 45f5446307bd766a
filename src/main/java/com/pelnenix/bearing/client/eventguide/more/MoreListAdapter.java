/*
 * Binds a list of launch items into a RecyclerView, one data-bound row per item, with each row
 * getting a fresh view model built from its item. The whole list is set at once through
 * setLaunchItems, which redraws every row; until then the adapter reports no rows.
 */
package com.pelnenix.bearing.client.eventguide.more;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.databinding.MoreListItemBinding;

import java.util.List;

/**
 * Shows the event's menu (launch items) as a list; tapping an item opens it
 */
public class MoreListAdapter extends RecyclerView.Adapter<MoreListAdapter.ViewHolder> {

    private List<LaunchItem> launchItems;

    public void setLaunchItems(List<LaunchItem> launchItems) {
        // The reference is stored as given, so later changes to that list only show after another
        // call here.
        this.launchItems = launchItems;
        // Every row is redrawn because the adapter cannot tell which rows changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoreListItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.more_list_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.binding.setViewModel(MoreListItemViewModel.newInstance(launchItems.get(position)));
        // Applies the new view model at once, so a recycled row does not briefly show its previous
        // item.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return launchItems == null ? 0 : launchItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MoreListItemBinding binding;

        ViewHolder(MoreListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
