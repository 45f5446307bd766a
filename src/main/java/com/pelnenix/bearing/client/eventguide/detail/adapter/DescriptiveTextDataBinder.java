/*
 * Provides one row of an expandable description to a RecyclerView data-bind adapter, inflating an
 * ExpandableTextView and filling it with the ExpandableText passed to the constructor.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.view.ExpandableTextView;

public class DescriptiveTextDataBinder extends RecyclerViewDataBinder<DescriptiveTextDataBinder.ViewHolder> {

    /**
     * Set once in the constructor, and the same value is shown on every bind.
     */
    private ExpandableText descriptionData;

    @Override
    public ViewHolder newViewHolder(ViewGroup holder) {
        // Passing false as attachToRoot leaves attaching the row to the RecyclerView.
        View itemView = LayoutInflater.from(holder.getContext()).inflate(R.layout.session_detail_description_expandable , holder, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // Position is ignored because this binder only ever has a single row.
        holder.text.setExpandableData(descriptionData);
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the description holds, including null.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (ExpandableTextView) itemView.findViewById(R.id.session_detail_description_expandable);
            // Set once per holder, so rebinding new text keeps links tappable.
            text.getTextView().setMovementMethod(new SafeLinkMovementMethod());
        }
    }

    public DescriptiveTextDataBinder(RecyclerViewDataBindAdapter adapter, ExpandableText eText) {
        super(adapter);
        descriptionData = eText;
    }
}
