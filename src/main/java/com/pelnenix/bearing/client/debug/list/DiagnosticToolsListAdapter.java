package com.pelnenix.bearing.client.debug.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * Adapter that provides custom view's for the various types of items in the Diagnostic Tools list.
 *
 */
public class DiagnosticToolsListAdapter extends ArrayAdapter<DiagnosticToolsListModel.DiagnosticToolsListItem> {
	private LayoutInflater inflater;

    /**
	 * Constructor for the adapter.  Init's the layout inflater and the array of items.
	 * 
	 * @param context
	 * 			the context in which the list is being shown
	 * @param data
	 * 			the set of items that comprise the list
	 */
	public DiagnosticToolsListAdapter(Context context, DiagnosticToolsListModel data) {
		super(context, 0, data);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int viewType = getItemViewType(position);
		
		/*
		 * Inflate the right view depending on the item type.  Also, cache all
		 * the sub views on the parent for easy retrieval when we bind.
		 */
		if (convertView == null) {
			// determine which view to inflate (depending on the type of item) and do it
			int viewID = R.layout.diagnostic_tool_list_item;
	    	switch (viewType) {
	    	case 1:
	    		viewID = R.layout.diagnostic_tool_list_item_section;
	    		break;
			case 2:
	    		viewID = R.layout.diagnostic_tool_list_item_divider;
	    		break;
	    	}
			convertView = inflater.inflate(viewID, parent, false);
			
			// create the view holder and get a reference to all the views
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
			
			// attach the view holder to the inflated view
			convertView.setTag(holder);
		}else {
			// view has already been inflated so retrieve the holder
			holder = (ViewHolder)convertView.getTag();
		}

		bindView(holder, position);

		// regular items show a greyed out title when they are disabled
		if (viewType == 0) {
			if (!isEnabled(position)) {
				holder.titleView.setTextColor(getContext().getResources().getColor(R.color.list_selector));
			}else {
				holder.titleView.setTextColor(Color.BLACK);
			}
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		/*
		 * Delegate to figure out what type of view to inflate (depending on the type of item).
		 */
		int viewType = 2;
		String type = this.getItem(position).getType();
		if ("item".equals(type)) {
			viewType = 0;
		}else if ("section".equals(type)) {
			viewType = 1;
		}
		return viewType;
	}

	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
	}
	
	/**
	 * Binds the item at the corresponding position in the inflated view so that when
	 * the view is rendered the right data is displayed.
	 * 
	 * @param holder
	 * 			copy of the inflated view that will be filled with data
	 * @param position
	 * 			the position of the corresponding item in the model and view
	 */
	public void bindView(ViewHolder holder, int position) {
		// get the data for this item
		DiagnosticToolsListModel.DiagnosticToolsListItem item = this.getItem(position);
		String title = item.getTitle();
		String subtitle = item.getSubtitle();

		// get a ref to all the views and populate them
		TextView titleView = holder.titleView;
		TextView subtitleView = holder.subtitleView;

		if (titleView != null) {
			titleView.setText(title);
		}

		// the subtitle may not be present for all item types
		if (subtitleView != null) {
			if (TextUtils.isEmpty(subtitle)) {
				subtitleView.setVisibility(View.GONE);
			}else {
				subtitleView.setText(subtitle);
				subtitleView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return this.getItem(position).isEnabled();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// at least one item (the section headers) is disabled
		return false;
	}

	@Override
	public int getViewTypeCount() {
		// there are three view types (items, section headers and dividers)
		return 3;
	}
}
