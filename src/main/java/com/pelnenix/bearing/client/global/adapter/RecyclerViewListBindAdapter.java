/*
 * Lays the binders' sections end to end. A row's view type is its binder's index in binderList,
 * and positions convert by summing the item counts of the earlier binders.
 */
package com.pelnenix.bearing.client.global.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerViewDataBindAdapter} whose sections follow one another in
 * the order of its binder list.
 */
public class RecyclerViewListBindAdapter extends RecyclerViewDataBindAdapter {

    private final List<RecyclerViewDataBinder> binderList = new ArrayList<>();

    @Override
    public int getItemCount() {
        int itemCount = 0;
        for (RecyclerViewDataBinder binder : binderList) {
            itemCount += binder.getItemCount();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = 0;
        // Running total: with binders of 2 and 3 rows, position 3 fails 3<2, then passes 3<5 and
        // gets view type 1. A position past all rows throws.
        for (int viewType = 0; viewType < binderList.size(); viewType++) {
            itemCount += binderList.get(viewType).getItemCount();
            if (position < itemCount) {
                return viewType;
            }
        }
        throw new IllegalArgumentException("arg position is invalid");
    }

    @Override
    public RecyclerViewDataBinder getDataBinder(int viewType) {
        return binderList.get(viewType);
    }

    @Override
    public int getPosition(RecyclerViewDataBinder binder, int binderPosition) {
        int viewType = binderList.indexOf(binder);
        if (viewType < 0) {
            throw new IllegalStateException("binder does not exist in adapter");
        }

        // The offset is the sum of the earlier binders' counts, so row 1 of binder 1 above maps to
        // 1+2=3.
        int position = binderPosition;
        for (int i = 0; i < viewType; i++) {
            position += binderList.get(i).getItemCount();
        }
        return position;
    }

    @Override
    public int getBinderPosition(int position) {
        int binderItemCount;
        for (int i = 0; i < binderList.size(); i++) {
            binderItemCount = binderList.get(i).getItemCount();
            // Inverse of getPosition: position 3 becomes 1 after binder 0, then stops at binder 1
            // because 1-3<0.
            if (position - binderItemCount < 0) {
                break;
            }
            position -= binderItemCount;
        }
        return position;
    }

    public List<RecyclerViewDataBinder> getBinderList() {
        // The live list is returned, so edits change the adapter. As with addAllBinder, nothing is
        // notified.
        return binderList;
    }

    public void addAllBinder(List<RecyclerViewDataBinder> binders) {
        binderList.addAll(binders);
    }
}
