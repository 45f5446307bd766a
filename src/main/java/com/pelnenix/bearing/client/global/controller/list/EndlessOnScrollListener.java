package com.pelnenix.bearing.client.global.controller.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page of a list when the user scrolls near its end. One request is made at a
 * time: after {@link #onLoadMore()} the listener waits until {@link #resetAtEnd()} says that the
 * page arrived (or {@link #resetLoadingState()} that the list starts over).
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    /**
     * Whether a page is on its way; a list starts by loading its first page.
     */
    private boolean loading = true;
    /**
     * How many items the list had when the last page was asked for: a page that added none was the last.
     */
    private int countAtLastRequest = -1;

    public EndlessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Loads the next page.
     */
    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0) {
            return;
        }
        checkHasReachedEnd();
    }

    /**
     * Loads the next page if the end of the list is in view and no page is on its way, e.g. when the
     * first page does not fill the screen.
     */
    public void checkHasReachedEnd() {
        if (loading || layoutManager == null) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount > 0 && totalItemCount != countAtLastRequest && lastVisible != RecyclerView.NO_POSITION
                && lastVisible + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            loading = true;
            countAtLastRequest = totalItemCount;
            onLoadMore();
        }
    }

    /**
     * The page asked for has arrived: reaching the end again loads the next one.
     */
    public void resetAtEnd() {
        loading = false;
    }

    /**
     * The list is loaded again from its first page: nothing more is asked for until it arrives.
     */
    public void resetLoadingState() {
        loading = true;
        countAtLastRequest = -1;
    }
}
