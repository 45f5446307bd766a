/*
 * A single fixed row whose layout and text view id are chosen by the caller. The text is set at
 * construction and never changes afterwards.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * One row showing a text, in the given layout's text view
 */
public class SimpleTextDataBinder extends RecyclerViewDataBinder<SimpleTextDataBinder.ViewHolder> {

    private final int layoutId;
    /**
     * This id must name a TextView inside the layout given by layoutId, since the holder casts the
     * view it finds.
     */
    private final int textViewId;
    private final String text;

    public SimpleTextDataBinder(RecyclerViewDataBindAdapter adapter, int layoutId, int textViewId, String text) {
        super(adapter);
        this.layoutId = layoutId;
        this.textViewId = textViewId;
        this.text = text;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(itemView, textViewId);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(text);
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, even for a null or empty text.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView, int textViewId) {
            super(itemView);
            text = (TextView) itemView.findViewById(textViewId);
        }
    }
}
