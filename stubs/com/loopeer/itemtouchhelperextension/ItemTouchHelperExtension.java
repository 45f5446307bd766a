// Stand-in for com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension (itemtouchhelper-extension, not
// served here), built on androidx ItemTouchHelper: a swiped row whose holder is an Extension slides only by
// its action width and stays open, revealing its actions, until closeOpenedPreItem() or the next swipe of
// another row closes it (through the callback's clearView).
package com.loopeer.itemtouchhelperextension;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperExtension extends ItemTouchHelper {
    private final Callback callback;
    private RecyclerView recyclerView;

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
        this.callback = callback;
        callback.helper = this;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Closes the row left open by the last swipe, if any.
     */
    public void closeOpenedPreItem() {
        RecyclerView.ViewHolder opened = callback.opened;
        callback.opened = null;
        if (opened != null && recyclerView != null) {
            callback.clearView(recyclerView, opened);
        }
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        private ItemTouchHelperExtension helper;
        private RecyclerView.ViewHolder opened;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
                if (opened != viewHolder && helper != null) {
                    helper.closeOpenedPreItem();
                }
                opened = viewHolder;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof Extension) {
                float actionWidth = ((Extension) viewHolder).getActionWidth();
                dX = Math.max(-actionWidth, Math.min(actionWidth, dX));
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
