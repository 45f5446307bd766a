/*
 * Binds a list of notes to swipeable rows and routes row actions back to a listener. Each row
 * shows how long ago the note changed, its message and its context name. Tapping a row opens the
 * note's page, while the delete button behind a swiped row asks the listener to confirm deletion.
 * The list is owned by the caller and replaced whole through swapData, while removeNote edits it
 * in place, so the list passed in must be mutable.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.mynotes.IMyNotesAction;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.util.ISwipable;
import com.loopeer.itemtouchhelperextension.Extension;

import java.util.Date;
import java.util.List;

public class MyNotesRecyclerAdapter extends RecyclerView.Adapter<MyNotesRecyclerAdapter.ItemViewHolder> {

    /**
     * May be null before the first load and after a loader reset; getItemCount treats null as zero
     * rows.
     */
    protected List<MyNote> data;
    /**
     * Shared by every row; when null, delete taps do nothing.
     */
    private IMyNotesAction myNotesActionListener;

    public MyNotesRecyclerAdapter(IMyNotesAction notesActionListener){
        myNotesActionListener = notesActionListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_notes, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Called only while getItemCount is above zero, so data is non-null here.
        MyNote note = data.get(position);
        holder.bindView(note);
    }

    @Override
    public int getItemCount() {
        return (data == null) ? 0 : data.size();
    }

    public boolean isEmpty() {
        return (getItemCount() == 0);
    }

    public List<MyNote> getData() {
        return data;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows.
     */
    public void swapData(List<MyNote> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Method to remove a given note from the data set.
     * @param position position of the item to be removed
     */
    public void removeNote(int position) {
        // Out-of-range positions, such as -1 from a holder no longer bound to the adapter, leave
        // the data untouched.
        if (data != null && position >= 0 && position < data.size()) {
            data.remove(position);
        }
        notifyItemRemoved(position);
    }

    /**
     * Implements the swipe extension so the row content can slide aside to reveal the delete
     * button.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ISwipable, Extension {

        View contentView;
        TextView notificationTimeElapsed;
        TextView noteText;
        TextView noteContext;
        View actionDelete;

        MyNote myNote;

        ItemViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.cc_my_notes_item_container);

            notificationTimeElapsed = (TextView) itemView.findViewById(R.id.cc_my_notes_time_elapsed);
            noteText = (TextView) itemView.findViewById(R.id.cc_my_notes_text);
            noteContext = (TextView) itemView.findViewById(R.id.cc_my_notes_context);

            actionDelete = itemView.findViewById(R.id.action_delete);
            // One listener serves both the delete button and the content area; onClick tells them
            // apart by view id.
            actionDelete.setOnClickListener(this);

            contentView.setOnClickListener(this);
        }


        void bindView(MyNote data) {

            this.myNote = data;
            CompassItem compassItem = data.getCompassItem();

            // Prefers the last update time and falls back to the creation time; when both are
            // missing the elapsed-time text is not set.
            Date date = compassItem.getUpdatedAt();
            if (date == null) {
                date = compassItem.getCreatedAt();
            }
            if (date != null) {
                String timeAgo = DateUtility.getElapsedTimeInSmartFormat(date);
                notificationTimeElapsed.setText(timeAgo);
            }

            noteText.setText(compassItem.getMessage());

            noteContext.setText(data.getName());
        }

        @Override
        public void onClick(View view) {
            if(R.id.action_delete == view.getId()) {
                if (myNotesActionListener != null) {
                    // Passes the current adapter position so the host can later remove that same
                    // row once deletion succeeds.
                    myNotesActionListener.showDeleteConfirmationDialog(myNote.getCompassItem(), getAdapterPosition());
                }
            } else {
                openNoteEditPage(view);
            }
        }

        private void openNoteEditPage(View view) {
            // The note's page is reached through an NX URL built from its oid; when no URL comes
            // back, nothing opens.
            String oid = myNote.getCompassItem().getOid();

            String nxUrl = SocialSharingHandler.getNxUrlForNote(oid);
            if (!TextUtils.isEmpty(nxUrl)) {
                Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(view.getContext(), nxUrl);

                // pass the note along with the intent
                intent.putExtra("compass_item_tag", myNote.getCompassItem());

                view.getContext().startActivity(intent);
            }

        }

        @Override
        public float getActionWidth() {
            // Tells the swipe extension how far the row may slide: exactly the delete button's
            // width.
            return actionDelete.getWidth();
        }

        @Override
        public View getContentView() {
            return contentView;
        }

        @Override
        public boolean isSwipable() {
            // Every note row can be swiped.
            return true;
        }
    }
}
