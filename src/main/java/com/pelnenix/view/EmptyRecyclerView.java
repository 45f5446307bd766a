/*
 * Keeps a companion empty-state view in sync with a RecyclerView's adapter. On attach, the view
 * looks up the `android.R.id.empty` view, first in its parent and then in its grandparent. Setting
 * an adapter moves a data observer from the old adapter to the new one. Each observed change
 * reruns `checkIfEmpty`, which shows or hides the empty view and sends a local broadcast with the
 * resulting visibility.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView
{
    /**
     * Stays null until `onAttachedToWindow` finds a view with `android.R.id.empty`; while null,
     * `checkIfEmpty` does nothing and no broadcast is sent.
     */
    View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registered on whichever adapter is current, so full changes, inserts and removals all
     * re-evaluate the empty state.
     */
    final AdapterDataObserver observer = new AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkIfEmpty();
        }
    };

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The parent is searched first; the grandparent is searched only when the parent holds no
        // matching view.
        if (getParent() instanceof View)
        {
            View parentView = (View) getParent();
            emptyView = parentView.findViewById(android.R.id.empty);
            if (emptyView == null && parentView.getParent() instanceof View)
            {
                emptyView = ((View) parentView.getParent()).findViewById(android.R.id.empty);
            }
            // Hook for subclasses to find more empty-state views from the same parent; the base
            // version does nothing.
            setupOtherEmptyStateView(parentView);
        }
        // Covers an adapter that was set before attach, when no empty view was known yet and
        // `checkIfEmpty` had no effect.
        checkIfEmpty();
    }

    protected void setupOtherEmptyStateView(View parentView){}

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        // Unregistering first stops a replaced adapter from still driving this view's empty state.
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
        {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        super.setAdapter(adapter);
        if (adapter != null)
        {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    protected void checkIfEmpty()
    {
        if (emptyView != null)
        {
            // An adapter implementing `IShouldShowEmptyView` can force the empty view even when it
            // has items; otherwise the item count decides.
            if(getAdapter() instanceof IShouldShowEmptyView && ((IShouldShowEmptyView)getAdapter()).shouldShowEmpty())
            {
                emptyView.setVisibility(VISIBLE);
                notifyEmptyStateVisible(true);
            }
            // When there is no adapter attached OR when the adapter is empty, then show the empty view
            else if ((this.getAdapter() == null) || this.getAdapter().getItemCount() <= 0)
            {
                emptyView.setVisibility(VISIBLE);
                notifyEmptyStateVisible(true);
            }
            else
            {
                emptyView.setVisibility(GONE);
                notifyEmptyStateVisible(false);
            }
        }
    }

    /**
     * Broadcasts locally that the empty state visibility of this EmptyRecyclerView has been set.
     *
     * @param visible True if the empty view is visible; false otherwise.
     */
    private void notifyEmptyStateVisible (boolean visible)
    {
        // Sent on every check, even if visibility did not change, so listeners may receive
        // repeated identical values.
        Intent emptyStateVisibleIntent = new Intent("com.pelnenix.empty_state_action");
        emptyStateVisibleIntent.putExtra("com.pelnenix.empty_state_visible", visible);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(emptyStateVisibleIntent);
    }
}
