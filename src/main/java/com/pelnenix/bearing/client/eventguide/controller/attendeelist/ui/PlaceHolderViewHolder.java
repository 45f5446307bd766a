/*
 * Row holder for the attendee-list placeholder layout. The private constructor leaves create as
 * the only entry point, and inflation leaves attaching the view to the RecyclerView.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

class PlaceHolderViewHolder extends RecyclerView.ViewHolder {




    private PlaceHolderViewHolder(View view) {
        super(view);


    }

    public static PlaceHolderViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_attendee_list_placeholder, parent, false);
        return new PlaceHolderViewHolder(view);
    }
}
