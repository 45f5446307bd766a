package com.pelnenix.view;

/**
 * An adapter that tells an {@link EmptyRecyclerView} whether to show its empty view.
 */
public interface IShouldShowEmptyView {

    /**
     * @return true if the list has nothing to show
     */
    boolean shouldShowEmpty();
}
