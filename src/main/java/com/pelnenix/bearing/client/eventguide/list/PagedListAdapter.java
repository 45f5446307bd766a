/*
 * Extends a sectioned list adapter with one extra trailing loading row for paged models. The extra
 * row appears while the model is loading or reports more pages, and binding the last real row asks
 * the model to broadcast a request for the next page. The pending row has its own view type, is
 * disabled, and has no item, so it cannot be clicked or read as data.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;

@Deprecated
public class PagedListAdapter extends SectionedListDataSourceAdapter {

    private static final String TAG = PagedListAdapter.class.getSimpleName();

    public PagedListAdapter(Context context,
                            ADataSourceAdapter dataSource,
                            ISectionedModel model,
                            int viewId,
                            int dropDownId) {
        super(context, dataSource, model, viewId, dropDownId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Example: with 20 real rows and more pages, position 20 has type -1 and gets the loading
        // layout instead of a data view.
        if (getItemViewType(position) == -1 && (isLoading() || hasMore())) {
            return getPendingView(parent);
        }

        checkAndLoadNextPage(position);

        return super.getView(position, convertView, parent);
    }

    private void checkAndLoadNextPage(int position) {
        // Binding the last real row (position 19 of 20) requests the next page; this happens each
        // time that row is bound while more pages remain.
        if (hasMore() && position == super.getCount() - 1) {
            ((PagedListLoader.PagedModel) getModel()).broadcastPageLoad();
        }
    }

    /**
     * Inflates a new loading row on each call and returns null when the parent has no context.
     */
    private View getPendingView(ViewGroup parent) {
        Context context = parent.getContext();
        if (context != null) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.list_item_loading, parent, false);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions past the real rows, meaning the loading row, have no item.
        return (position >= super.getCount()) ? null : super.getItem(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returned as false because the loading row is never enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (position < super.getCount()) && super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView's ignore type, so the list does not recycle the loading row's view.
        if ((isLoading() || hasMore()) && position == super.getCount()) {
            return -1; //always pending view
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Adds one type to the parent's count for the extra row.
        return super.getViewTypeCount() + 1;
    }

    private boolean hasMore() {
        Model model = (Model) getModel();
        // Plain models never page; only a PagedModel can report more.
        return model instanceof PagedListLoader.PagedModel && model.hasMore();
    }

    private boolean isLoading() {
        Model model = (Model) getModel();
        // A missing model is treated as still loading, as is one waiting for a reload.
        return (model == null
            || model.getState() == Model.ModelState.loading
            || model.getState() == Model.ModelState.needsReload);
    }

    @Override
    public int getCount() {
        // Adds one for the loading row when there is no model or more pages exist; a non-null
        // model that is only loading gets no extra row here.
        return (getModel() == null || hasMore()) ? super.getCount() + 1 : super.getCount();
    }
}
