/*
 * Pages attendee rows into a RecyclerView, choosing among three view types: attendee rows, a
 * single hidden-attendee notice, and placeholders for positions whose items are null. DiffUtil
 * matches rows by ident and compares contents with AttendeeListItem.equals. During binding, each
 * attendee row reads the item before it to decide whether to show its section header.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.HiddenAttendeeListItem;

public class AttendeeListAdapter extends PagedListAdapter<AttendeeListItem, RecyclerView.ViewHolder> {

    /**
     * Items with the same ident but any differing field count as the same row with changed
     * content, so the row is rebound instead of removed and re-inserted.
     */
    private static DiffUtil.ItemCallback<AttendeeListItem> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<AttendeeListItem>() {
        @Override
        public boolean areItemsTheSame(AttendeeListItem attendeeListItem, AttendeeListItem t1) {
            return TextUtils.equals(attendeeListItem.getIdent(), t1.getIdent());
        }

        @Override
        public boolean areContentsTheSame(AttendeeListItem attendeeListItem, AttendeeListItem t1) {
            return attendeeListItem.equals(t1);
        }
    };

    protected AttendeeListAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type codes come from getItemViewType: 0 is an attendee, 2 is the hidden notice, and
        // anything else, in practice 1, is a placeholder.
        switch (viewType) {
            case 0:
                return AttendeeListItemViewHolder.create(viewGroup);

            case 2:
                RecyclerView.ViewHolder hiddenViewHolder = HiddenAttendeeNoticeViewHolder.create(viewGroup);

                final ConstraintLayout itemView = (ConstraintLayout) hiddenViewHolder.itemView;

                // Stretch the hidden attendee notice to fill any space left below it in the list.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    // Example: with a parent 1000 px tall and the notice bottom at 800 px, the
                    // delta is 200, so the minimum height becomes the current height plus 200.
                    final int bottomDelta = viewGroup.getHeight() - itemView.getBottom();

                    if (bottomDelta > 0) {
                        itemView.setMinHeight(itemView.getHeight() + bottomDelta);
                    }
                });

                return hiddenViewHolder;

            default:
                return PlaceHolderViewHolder.create(viewGroup);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads getCurrentList() directly instead of getItem, so asking for a view type does not
        // trigger paged loading around this position.
        AttendeeListItem item = getCurrentList().get(position);

        // Compared by reference, so only the shared instance, not an equal copy, gets the notice
        // type.
        if (item == HiddenAttendeeListItem.instance) {
            return 2;
        }
        else if (item != null) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        AttendeeListItem attendeeItem = getItem(position);

        // Placeholder and notice holders are left unbound, and null items are skipped.
        if (viewHolder instanceof AttendeeListItemViewHolder && attendeeItem != null) {
            boolean showHeader = true;

            AttendeeListItem previousAttendeeItem = null;

            if (position > 0) {
                previousAttendeeItem = getItem(position - 1);
            }

            // A null previous item, at position 0 or an unloaded placeholder, keeps the header
            // visible. Example: headers A, A, B show at positions 0 and 2 only.
            if (previousAttendeeItem != null
                    && TextUtils.equals(attendeeItem.getSectionHeader(), previousAttendeeItem.getSectionHeader())) {
                showHeader = false;
            }

            ((AttendeeListItemViewHolder) viewHolder).bind(attendeeItem, showHeader);
        }
    }

}
