/*
 * Binds a list of custom detail fields, with each row showing the field's text under either a
 * header or a subheader chosen by the field's string type. The string type is first mapped to a
 * small integer, and that integer decides which heading view shows the title. Introductory and
 * additional fields use the header; address, bio, contact and web fields use the subheader.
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
import com.pelnenix.bearing.client.model.DetailCustomFieldModel;

import java.util.List;

public class CustomFieldsDataBinder extends RecyclerViewDataBinder<CustomFieldsDataBinder.ViewHolder> {

    private List<DetailCustomFieldModel> data;

    public CustomFieldsDataBinder(RecyclerViewDataBindAdapter adapter, List<DetailCustomFieldModel> data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup holder) {
        View itemView = LayoutInflater.from(holder.getContext()).inflate(R.layout.view_detail_intro_field, holder, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        int type;
        // Unknown strings map to -1. A null type string would throw NullPointerException here, as
        // Java string switches do.
        switch(data.get(position).getStringType()){
            case "introductory":
                type = 0;
                break;
            case "additional":
                type = 1;
                break;
            case "address":
                type = 2;
                break;
            case "bio":
                type = 3;
                break;
            case "contact":
                type = 4;
                break;
            case "web":
                type = 5;
                break;
            default:
                type = -1;
        }

        switch (type) {
            case 0:
            case 1:
                holder.header.setText(data.get(position).getTitle());
                holder.subHeader.setVisibility(View.GONE);
                holder.header.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                holder.subHeader.setText(data.get(position).getTitle());
                holder.subHeader.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.GONE);
                break;
            // For -1, neither heading's text nor its visibility is changed, so a recycled row
            // keeps whichever heading it last showed.
            default:
                // No action.
        }
        // The body text is set for every type, unknown ones included.
        holder.text.setText(data.get(position).getText());
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list at call time, since the list is held by reference.
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView header;
        TextView subHeader;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.view_detail_custom_field_header);
            subHeader = (TextView) itemView.findViewById(R.id.view_detail_custom_field_subheader);
            text = (TextView) itemView.findViewById(R.id.view_detail_custom_field_text);
        }
    }
}
