/*
 * Shows a model whose items mix plain Strings (section headers) with ordinary rows by wrapping
 * another data-source adapter. String items are drawn from a header layout under one extra view
 * type, and every other position goes to the wrapped adapter. The model is held through a weak
 * reference and handed to the wrapped adapter. The adapter registers itself as the model's
 * delegate, so the start and finish of a load can refresh the list once setNotifyDataSetChanged
 * enables it. Attach and detach calls pass through to the wrapped adapter.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.model.IAttachable;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.StyledTextView;

import java.lang.ref.WeakReference;

public class SectionedListDataSourceAdapter extends AdapterWrapper implements IAttachable, IModelDelegate
{
    @SuppressWarnings("unused")
    private static final String TAG = SectionedListDataSourceAdapter.class.getSimpleName();

    /**
     * Weak, so the adapter does not keep the model alive; once the model is collected, getModel
     * returns null and getItem yields null for every position.
     */
    private WeakReference<ISectionedModel> _modelWrapper;
    private int _headerResID = R.layout.list_header;
    private int _headerTitleID = R.id.list_header_title;
    /**
     * Equals the wrapped adapter's view type count, which is one past its highest type, so headers
     * never collide with its rows; e.g. wrapped types 0 and 1 give header type 2.
     */
    protected int _sectionHeaderType;
    protected LayoutInflater _inflater;
    
    /**
     * Off by default, so model load events cause no refresh until a caller enables it.
     */
    private boolean notifyDataSetChanged;

    public SectionedListDataSourceAdapter(Context context, ADataSourceAdapter wrappedAdapter, ISectionedModel model, int headerItemResID, int headerTitleID)
    {
        super(wrappedAdapter);
        this._headerResID = headerItemResID;
        this._headerTitleID = headerTitleID;
        init(context, wrappedAdapter, model);
    }
    
    private void init(Context context, ADataSourceAdapter wrappedAdapter, ISectionedModel model)
    {
        this._inflater = LayoutInflater.from(context);
        
        this.setSectionedModel(model);
        if (model != null) model.addDelegate(this);
        
        wrappedAdapter.setModel((Model) model);
        // Read once here, so a later change in the wrapped adapter's type count does not move the
        // header type.
        this._sectionHeaderType = wrappedAdapter.getViewTypeCount();
    }
    
    public void setNotifyDataSetChanged(boolean notifyDataSetChanged)
    {
        this.notifyDataSetChanged = notifyDataSetChanged;
    }

    public void setSectionedModel(ISectionedModel model)
    {
        this._modelWrapper = new WeakReference<ISectionedModel>(model);
        if (this.getWrappedAdapter() instanceof ADataSourceAdapter)
        {
            ((ADataSourceAdapter) this.getWrappedAdapter()).setModel((Model) model);
        }
        // Refreshes the list so the rows of the new model are shown.
        this.notifyDataSetChanged();
    }

    public ISectionedModel getModel()
    {
        return this._modelWrapper == null ? null : this._modelWrapper.get();
    }

    @Override
    public Object getItem(int position)
    {
        return (this.getModel() != null) ? ((Model) this.getModel()).getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getCount()
    {
        // The count comes wholly from the wrapped adapter; header positions are not added on top,
        // because headers are found by item type at those same positions.
        return (this.getWrappedAdapter() != null) ? this.getWrappedAdapter().getCount() : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // One extra type for headers; e.g. a wrapped count of 2 reports 3.
        return (this.getWrappedAdapter() == null) ? 0 : (this.getWrappedAdapter().getViewTypeCount() + 1);
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = this.getItem(position);
        // Any String item marks a section header; every other item type goes to the wrapped
        // adapter.
        if (item instanceof String)
        {
            return this._sectionHeaderType;
        }
        
        return this.getWrappedAdapter().getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Headers are never selectable, whatever the wrapped adapter says.
        return (this.getItemViewType(position) != this._sectionHeaderType) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (this.getItemViewType(position) == this._sectionHeaderType)
        {
            SectionHeaderViewHolder viewHolder;
            // A recycled view is reused only if it was built as a header; a row view from the
            // wrapped adapter is replaced by a fresh inflation.
            if ((convertView == null) || !(convertView.getTag() instanceof SectionHeaderViewHolder))
            {
                convertView = this._inflater.inflate(this._headerResID, parent, false);

                viewHolder = new SectionHeaderViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(this._headerTitleID);
                
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (SectionHeaderViewHolder) convertView.getTag();
                
                // Recycled header text views re-read theme values so they match the current theme.
                if (viewHolder.textView instanceof StyledTextView)
                {
                    ((StyledTextView) viewHolder.textView).refreshThemeValues();
                }
            }

            String text = this.getModel().getHeaderStringForPosition(position);
            // The header text comes from the model rather than from the String item, and a null or
            // empty value clears the text.
            viewHolder.textView.setText(StringUtility.isNullOrEmpty(text) ? "" : text);
        }
        else
        {
            // Non-header rows are built entirely by the wrapped adapter, including its own view
            // recycling.
            convertView = this.getWrappedAdapter().getView(position, convertView, parent);
        }

        return convertView;
    }

    @Override
    public void modelDidFinishLoad(IModel model)
    {
        // The start and the finish of a load refresh the list only when the flag is set; a
        // cancelled load never does.
        if (notifyDataSetChanged) 
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public void modelDidStartLoad(IModel model)
    {
        if (notifyDataSetChanged) 
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public void modelDidCancelLoad(IModel model)
    {
    }

    @Override
    public void onAttach()
    {
        // Forwarded only if the wrapped adapter also takes part in attach and detach.
        if (this.getWrappedAdapter() instanceof IAttachable)
        {
            ((IAttachable) this.getWrappedAdapter()).onAttach();
        }
    }

    @Override
    public void onDetach()
    {
        if (this.getWrappedAdapter() instanceof IAttachable)
        {
            ((IAttachable) this.getWrappedAdapter()).onDetach();
        }
    }

    /**
     * Stored as the header view's tag, which marks the view as a header and skips the findViewById
     * lookup when it is reused.
     */
    static class SectionHeaderViewHolder
    {
        public TextView textView;
    }
}
