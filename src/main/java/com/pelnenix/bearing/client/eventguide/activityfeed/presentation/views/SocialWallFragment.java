/*
 * Shows the opened event's social wall items as a grid of tiles read from the content provider,
 * with pull-to-refresh, paging on scroll and a back-to-top button. A fresh view asks
 * FetchSocialWallDataIntentService to refresh, and the cursor loader only (re)starts when the
 * local broadcast "com.pelnenix.socialwall.refreshed" arrives. A recreated view instead reattaches
 * to the existing loader at once. Each load result decides, from whether the
 * "socialWallItemsNextPageUrl" setting is non-empty, whether the adapter keeps a trailing spinner
 * tile, and that tile spans a whole row. Scroll listeners live from onStart to onStop, and the
 * broadcast receiver lives from onViewCreated to onDestroyView.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.global.controller.list.EndlessOnScrollListener;
import com.pelnenix.bearing.client.global.layoutmanager.AutoFitGridLayoutManager;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.socialsharing.services.FetchSocialWallDataIntentService;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.EmptyListViewHolder;

public class SocialWallFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Stays null until onCreateView assigns it, which is why the span lookup and onLoadFinished
     * check it for null before use.
     */
    SocialWallAdapter adapter;

    /**
     * Non-null exactly while registered with LocalBroadcastManager, so the register and unregister
     * methods can be called repeatedly without double registering or unregistering twice.
     */
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView backToTopButton;
    private RecyclerView.OnScrollListener scrollToTopListener;
    /**
     * Replaced by doneRefreshing after every refresh, so onStop must remove whichever instance is
     * current, not the one added in onStart.
     */
    private RecyclerView.OnScrollListener loadMoreListener;

    @Override
    protected Uri getListUri() {
        // Built from the oid of a newly constructed OpenedEvent plus the "socialwall_items" entity
        // segment; onCreateLoader queries this URI.
        return EventContentProvider.buildEntityUri(new OpenedEvent().getOid(), "socialwall_items").build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new SocialWallAdapter(null);
        //We do this to know if/when to load the spinner tile, but we only know that after getting a response from the server
        // so we'll assume yes at first so we can get the spinner tile in the data set.
        adapter.setHasMore(true);
        // Insets every tile by the same margin on all four sides, so neighbouring tiles end up
        // twice the margin apart: with a 6px dimen, tiles are 12px apart and 6px from the grid
        // edges.
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int margin = parent.getResources().getDimensionPixelSize(R.dimen.social_wall_tile_margin);
                outRect.set(margin, margin, margin, margin);
            }
        });
        getRecyclerView().setAdapter(adapter);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyListViewHolder emptyListViewHolder = new EmptyListViewHolder(view);
        emptyListViewHolder.setIconDrawableRes(R.drawable.sw_empty_state);
        emptyListViewHolder.setTitleText(getResources().getString(R.string.activity_feed_social_wall_empty_set_title));
        emptyListViewHolder.setDescriptionText(getResources().getString(R.string.activity_feed_social_wall_empty_set_body));
        initBackToTopButton(view);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onLoadFinished turns it off once the refreshed data
                // has been loaded.
                swipeRefreshLayout.setRefreshing(true);
                refreshSocialWall();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // On recreation the loader is reattached to reuse its data. On a fresh view only a fetch
        // is started, and the loader waits for the refreshed broadcast to reach doneRefreshing
        // before it runs.
        if (savedInstanceState != null) {
            getLoaderManager().initLoader(R.id.cc_socialwall_gallery_loader, null, this);
        } else {
            refreshSocialWall();
        }
        registerBroadcastReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each start and removed in onStop, so the recycler never holds two copies
        // across stop and start.
        scrollToTopListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The button appears only when scrolling has settled with the first visible
                // position past 0. Dragging or settling hides it, and position 0 or
                // RecyclerView.NO_POSITION (-1, as on an empty list) keeps it hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstItem <= 0) {
                        showBackToTopButton(false);
                    } else {
                        showBackToTopButton(true);
                    }
                } else {
                    showBackToTopButton(false);
                }
            }
        };
        getRecyclerView().addOnScrollListener(scrollToTopListener);
        loadMoreListener = getNewEndlessOnScrollListener();
        getRecyclerView().addOnScrollListener(loadMoreListener);
    }

    private RecyclerView.OnScrollListener getNewEndlessOnScrollListener() {
        // Casts the grid's manager to LinearLayoutManager. onLoadMore requests the next page only
        // while the adapter still reports more and the fragment is attached to an activity.
        return new EndlessOnScrollListener((LinearLayoutManager) getRecyclerView().getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (adapter.hasMore() && getActivity() != null) {
                    FetchSocialWallDataIntentService.loadMoreSocialWall(getActivity());
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scrollToTopListener != null) {
            getRecyclerView().removeOnScrollListener(scrollToTopListener);
        }
        if (loadMoreListener != null) {
            getRecyclerView().removeOnScrollListener(loadMoreListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }

    @Override
    protected RecyclerView.LayoutManager setupLayoutManager(Context context) {
        // Tiles are sized from social_wall_tile_size. The span lookup lets the spinner tile fill a
        // full row: with 3 spans, the spinner takes all 3 while every other tile takes 1.
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(context, getResources().getDimensionPixelSize(R.dimen.social_wall_tile_size));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.getItemViewType(position) == R.layout.sw_load_more_spinner ? layoutManager.getSpanCount() : 1;
            }
        });
        return layoutManager;
    }

    private void initBackToTopButton(View rootView) {
        backToTopButton = (TextView) rootView.findViewById(R.id.back_to_top_button);
        if (backToTopButton != null) {
            backToTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRecyclerView().getLayoutManager().scrollToPosition(0);
                    showBackToTopButton(false);
                }
            });
        }
    }

    private void showBackToTopButton(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // Touches the view only when the visibility actually changes, because the scroll listener
        // calls this on every scroll state change.
        if (backToTopButton != null && backToTopButton.getVisibility() != visibility) {
            backToTopButton.setVisibility(visibility);
        }
    }

    private void refreshSocialWall() {
        FetchSocialWallDataIntentService.refreshSocialWall(getActivity());
    }

    private void doneRefreshing() {
        // Swaps in a new load-more listener after every refresh instead of keeping the old
        // instance, then reruns the query. The restart is skipped when the fragment is no longer
        // added.
        if (loadMoreListener != null) {
            getRecyclerView().removeOnScrollListener(loadMoreListener);
        }
        loadMoreListener = getNewEndlessOnScrollListener();
        getRecyclerView().addOnScrollListener(loadMoreListener);
        if (isAdded()) {
            getLoaderManager().restartLoader(R.id.cc_socialwall_gallery_loader, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorts descending on the "published" column, with no selection, so every row under the
        // list URI is returned.
        String sortOrder = String.format("%s DESC", "published");
        return new CursorLoader(getContext(),
                getListUri(),
                null,
                null,
                null,
                sortOrder);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ends the pull-to-refresh spinner however the load was started, including the reattach
        // path after recreation.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A non-empty next page URL means more pages exist, while an empty or missing one removes
        // the spinner tile. So the hasMore value of true set in onCreateView lasts only until the
        // first load finishes.
        String nextPage = EventSetting.settingValueForName("socialWallItemsNextPageUrl");
        if (adapter != null) {
            adapter.setHasMore(!TextUtils.isEmpty(nextPage));
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected int getContentId() {
        return R.layout.socialwall_layout;
    }

    public void registerBroadcastReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    doneRefreshing();
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter("com.pelnenix.socialwall.refreshed"));
        }
    }

    public void unregisterBroadcastReceiver() {
        if (receiver != null) {
            // Cleared after unregistering so that a later register call creates and registers a
            // new receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
