/*
 * Holds a Model as the row source of a BaseAdapter: getCount and getItem forward to the model, and
 * a subclass supplies getView.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.widget.BaseAdapter;

import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * A list adapter whose rows come from a {@link Model}.
 */
public abstract class ADataSourceAdapter extends BaseAdapter
{
    private Model<?> _model;

    public void setModel(Model<?> model)
    {
        // Replacing the model, even with null, notifies observers so a bound list redraws; with
        // null the list shows zero rows and every item is null.
        this._model = model;
        this.notifyDataSetChanged();
    }

    public Model<?> getModel()
    {
        return this._model;
    }

    @Override
    public int getCount()
    {
        return (this._model == null) ? 0 : this._model.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        return (this._model == null) ? null : this._model.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
