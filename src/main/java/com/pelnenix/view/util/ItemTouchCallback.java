package com.pelnenix.view.util;

import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

/**
 * Lets the rows that are {@link ISwipable} (and say so) be swiped, in the given directions, to reveal
 * their actions; rows are not moved by dragging.
 */
public class ItemTouchCallback extends ItemTouchHelperExtension.Callback {

    private final int dragDirs;
    private final int swipeDirs;

    public ItemTouchCallback(int dragDirs, int swipeDirs) {
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ISwipable && ((ISwipable) viewHolder).isSwipable()) {
            return makeMovementFlags(dragDirs, swipeDirs);
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // the row stays open on its actions
    }
}
