/*
 * Lists pending contacts in titled sections, with no extra offset row. Header positions get a
 * plainly inflated header holder, and every other position gets a data-bound row. Each row holder
 * creates one PendingContactItemViewModel and attaches it to its binding. On each bind it only
 * gives that model the contact's oid, so the layout reads its state through the model.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel;
import com.pelnenix.bearing.databinding.ListItemMyContactPendingContactBinding;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class PendingContactsRecyclerAdapter extends BaseContactsListRecyclerAdapter {

    @Override
    public int getItemViewType(final int position) {
        if (isHeader(position)) {
            return R.layout.list_header_nue;
        } else {
            return R.layout.list_item_my_contact_pending_contact;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                         final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every non-header type is inflated as the pending-contact layout through DataBindingUtil,
        // whatever its id.
        if (viewType != R.layout.list_header_nue) {
            ListItemMyContactPendingContactBinding binding = DataBindingUtil.inflate(
                    inflater, R.layout.list_item_my_contact_pending_contact, parent, false);

            return new PendingContactItemViewHolder(binding);
        } else {
            View view = inflater.inflate(viewType, parent, false);
            return new SectionHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SectionedRecyclerViewAdapter.Section section1 = getSectionByIndex(section);
        ((SectionHeaderViewHolder)holder).bind(section1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                 final int section,
                                 final int index) {
        // Holders of any other type, such as headers, are skipped here.
        if (viewHolder instanceof PendingContactItemViewHolder) {
            ContactListItem item = (ContactListItem) getSectionByIndex(section).getList().get(index);
            ((PendingContactItemViewHolder) viewHolder).bindView(item);
        }
    }

    class PendingContactItemViewHolder extends ItemViewHolder {

        PendingContactItemViewModel viewModel;
        ListItemMyContactPendingContactBinding binding;

        private PendingContactItemViewHolder(final ListItemMyContactPendingContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The model is made once per holder and reused across rebinds; only its oid changes.
            viewModel = new PendingContactItemViewModel();
            binding.setItemViewModel(viewModel);
        }

        @Override
        void bindView(ContactListItem item) {
            super.bindView(item);
            // The base bind runs first, then the oid is handed to the model the binding observes.
            viewModel.setContactOid(item.oid);
        }
    }
}
