/*
 * Builds a RecyclerView row from the attendee-list hint layout. Its private constructor leaves
 * create as the only way to obtain one. The row is inflated without attaching it to the parent,
 * which is left to the RecyclerView.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

public class HiddenAttendeeNoticeViewHolder extends RecyclerView.ViewHolder {

    private HiddenAttendeeNoticeViewHolder(View itemView) {
        super(itemView);

    }

    public static HiddenAttendeeNoticeViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendee_list_hint, parent, false);

        // setAlphaComponent replaces the color's alpha with 5 out of 255 (about 2% opacity),
        // giving a faint wash of the navigation bar color.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(view.getContext().getResources().getColor(R.color.app_navigation_bar_color), 5));
        return new HiddenAttendeeNoticeViewHolder(view);
    }
}
