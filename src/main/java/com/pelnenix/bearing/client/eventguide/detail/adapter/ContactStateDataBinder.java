/*
 * One caption row that reuses the session header caption layout. Its message is chosen by
 * isAttendeeViewable at bind time. The count is always 1, so whether the row appears at all is
 * decided by whoever adds this binder.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * On an attendee's page whose contact info the user cannot see: says why (not connected yet, or a hidden profile)
 */
public class ContactStateDataBinder extends RecyclerViewDataBinder<ContactStateDataBinder.ViewHolder> {

    /**
     * true selects the not-connected message, and false selects the hidden-profile message.
     */
    private final boolean isAttendeeViewable;

    public ContactStateDataBinder(RecyclerViewDataBindAdapter adapter, boolean isAttendeeViewable) {
        super(adapter);
        this.isAttendeeViewable = isAttendeeViewable;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_detail_header_caption, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(isAttendeeViewable
                ? R.string.attendee_detail_contact_state_not_connected
                : R.string.attendee_detail_contact_state_hidden);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated caption layout is expected to contain a TextView with this id.
            // Otherwise text is null when bind runs.
            text = (TextView) itemView.findViewById(R.id.session_detail_header_caption);
        }
    }
}
