/*
 * A header row whose text can change. setText stores the new title and asks the adapter to refresh
 * this binder. getItemCount hides the row while the text is null or empty, so setting empty text
 * removes the header and setting text brings it back.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * The title row of a section of a detail page; it shows nothing while its text is empty
 */
public class SectionHeaderDataBinder extends RecyclerViewDataBinder<SectionHeaderDataBinder.ViewHolder> {

    private String text;
    private final int viewId;

    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter adapter, String text) {
        // NO_ID means bind leaves the layout's own id on the title view.
        this(adapter, text, View.NO_ID);
    }

    /**
     * @param viewId id given to the header's text view, so that the section can be found in the page
     */
    public SectionHeaderDataBinder(RecyclerViewDataBindAdapter adapter, String text, int viewId) {
        super(adapter);
        this.text = text;
        this.viewId = viewId;
    }

    public void setText(String text) {
        this.text = text;
        // The refresh also carries a count change between 0 and 1, which is how the header appears
        // or disappears.
        notifyBinderDataSetChanged();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(text);
        if (viewId != View.NO_ID) {
            // This replaces the view's layout id. A reused holder still works because the
            // ViewHolder found its title once, in its constructor.
            holder.title.setId(viewId);
        }
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(text) ? 0 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_header_title);
        }
    }
}
