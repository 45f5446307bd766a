/*
 * Draws the rows supplied by ADataSourceAdapter as hour headers or hour summaries. A ListItem
 * marked SECTION_HEADER becomes a header view with the hour as its title. Every other row becomes
 * a SummaryScheduleItemView filled with the model's grouped items for this day and the row's hour.
 * Two view types keep a recycled header from being handed to an item row, and the reverse.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.model.list.ListItem;
import com.pelnenix.bearing.client.eventguide.myschedule.view.SummaryScheduleItemView;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;

/**
 * The hours of one day of My Schedule, from a {@link HourlyScheduleItemModel}: a header row per hour, then the
 * hour's schedule items in a {@link SummaryScheduleItemView}.
 */
public class ScheduleItemDataSourceAdapter extends ADataSourceAdapter
{
	private final Context context;
	private final String localDate;

	/**
	 * @param localDate the day shown (yyyy-MM-dd)
	 */
	public ScheduleItemDataSourceAdapter(Context context, String localDate)
	{
		this.context = context;
		this.localDate = localDate;
	}

	@Override
	public int getViewTypeCount()
	{
		// Has to match the two values getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is a header; every other row, including one that is not a ListItem, is type 1.
		return isHeader(getItem(position)) ? 0 : 1;
	}

	private static boolean isHeader(Object row)
	{
		return (row instanceof ListItem) && ((ListItem<?>) row).getListItemType() == ListItem.ListItemType.SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object row = getItem(position);
		// Item rows carry the hour of their section too, so this value titles a header or picks
		// the items of an item row.
		String hour = (row instanceof ListItem) ? ((ListItem<?>) row).getSectionHeader() : null;

		if (isHeader(row))
		{
			// A summary view or no view at all means a header layout has to be inflated; any other
			// recycled view is reused as a header.
			View headerView = (convertView instanceof SummaryScheduleItemView || convertView == null)
					? LayoutInflater.from(context).inflate(R.layout.list_header, parent, false)
					: convertView;
			((TextView) headerView.findViewById(R.id.list_header_title)).setText(hour);
			return headerView;
		}

		SummaryScheduleItemView hourView = (convertView instanceof SummaryScheduleItemView)
				? (SummaryScheduleItemView) convertView
				: new SummaryScheduleItemView(context);
		// Any other kind of model, a missing hour, or a missing model sets up the view with null
		// items.
		HourlyScheduleItemModel model = (getModel() instanceof HourlyScheduleItemModel) ? (HourlyScheduleItemModel) getModel() : null;
		hourView.setupView(localDate, hour, (model != null && hour != null) ? model.getGroupedScheduleItems(localDate, hour) : null);
		return hourView;
	}
}
