/*
 * Lets one adapter decorate another: the wrapped adapter's change and invalidation events are
 * re-sent to the wrapper's own observers, and enabled-row questions are answered by the wrapped
 * adapter, while subclasses supply counts, items and views.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Base class of adapters that decorate another list adapter. Changes of the
 * wrapped adapter's data are passed on to the observers of the wrapper.
 */
public abstract class AdapterWrapper extends BaseAdapter
{
    private final ListAdapter _wrappedAdapter;

    public AdapterWrapper(ListAdapter wrappedAdapter)
    {
        this._wrappedAdapter = wrappedAdapter;
        if (wrappedAdapter != null)
        {
            // The anonymous observer holds a reference to this wrapper, so the wrapped adapter
            // keeps the wrapper reachable while the observer stays registered.
            wrappedAdapter.registerDataSetObserver(new DataSetObserver()
            {
                @Override
                public void onChanged()
                {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated()
                {
                    notifyDataSetInvalidated();
                }
            });
        }
    }

    public ListAdapter getWrappedAdapter()
    {
        return this._wrappedAdapter;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // With no wrapped adapter every row counts as enabled; positions are passed on unchanged,
        // so they match only while the wrapper's rows line up with the wrapped adapter's.
        return this._wrappedAdapter == null || this._wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return this._wrappedAdapter == null || this._wrappedAdapter.isEnabled(position);
    }
}
