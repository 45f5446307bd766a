/*
 * Shows travel data in a RecyclerView as a list of header and item entries, followed by one footer
 * that gives when the data was last updated. Each view type is the layout resource id itself, so
 * onCreateViewHolder inflates it directly and picks the holder class from it. getItemViewType
 * treats TravelDataViewItem entries as items, any other entry as a header, and a position past the
 * data as the footer. onBindViewHolder gives the footer the lastUpdatedAt calendar and every other
 * holder its list entry. swapData and setLastUpdatedAt each replace their state and redraw the
 * whole list.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.view.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewHeaderItem;
import com.pelnenix.bearing.client.eventguide.traveldata.viewmodel.TravelDataViewItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TravelDataAdapter extends  RecyclerView.Adapter<TravelDataAdapter.ViewHolder>
{

    /**
     * A mixed list of TravelDataViewItem rows and header objects in display order, where null
     * counts as empty.
     */
    private List<Object> data;
    /**
     * When null, no footer row is added.
     */
    private Calendar lastUpdatedAt;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewHolder viewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        switch(viewType)
        {
            case R.layout.travel_data_list_content:
                viewHolder = new ItemViewHolder(view);
                break;
            case R.layout.travel_data_list_header:
                viewHolder = new HeaderViewHolder(view);
                break;
            default:
                // Any layout other than the two above gets the footer holder.
                viewHolder = new DateTimeViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        if(holder instanceof DateTimeViewHolder)
        {
            holder.bindView(lastUpdatedAt);
        }
        else
        {
            holder.bindView(data.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // With no data the count is zero even if lastUpdatedAt is set, so the footer never shows
        // alone. With three entries and lastUpdatedAt set, the count is four and the footer sits
        // at position 3.
        int list = 0;
        if(data != null && data.size() > 0)
        {
            list = data.size();
            if(lastUpdatedAt != null)
            {
                //for datetime header
                list++;
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position)
    {
        // position < data.size() decides the result. For position 3 in the example above that test
        // fails, so the footer layout is returned.
        if(position < getItemCount() && position < data.size())
        {
            if(data.get(position) instanceof TravelDataViewItem)
            {
                return R.layout.travel_data_list_content; //inner item view
            }
            return R.layout.travel_data_list_header; //header view
        }
        //if we're a the last position or there is no data (after we display the last updated data)
        return R.layout.travel_data_list_datetime;
    }

    public void swapData(List<Object> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setLastUpdatedAt(Calendar lastUpdatedAt)
    {
        this.lastUpdatedAt = lastUpdatedAt;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        public ViewHolder(View itemView)
        {
            super(itemView);
        }

        /**
         * The base class does nothing, and each subclass ignores an argument of the wrong type.
         */
        public void bindView(Object pos)
        {

        }
    }

    public static class HeaderViewHolder extends ViewHolder
    {
        ImageView icon;
        TextView text;
        View divider;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.list_header_icon);
            text = (TextView)itemView.findViewById(R.id.list_header_text);
            divider = itemView.findViewById(R.id.divider);
        }

        @Override
        public void bindView(Object pos)
        {
            if(pos instanceof TravelDataViewHeaderItem)
            {
                TravelDataViewHeaderItem item = (TravelDataViewHeaderItem)pos;
                icon.setImageResource(item.getIcon());
                if(item.getDate() != null)
                {
                    // The date uses the locale's preferred order of month, day and year, in the
                    // header calendar's own zone.
                    String datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM d, yyyy");
                    SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.getDefault());
                    formatter.setTimeZone(item.getDate().getTimeZone());
                    text.setText(formatter.format(item.getDate().getTime()));
                }
                // The divider is hidden only on the first row, so a leading header has no line
                // above it.
                if(getAdapterPosition() > 0)
                {
                    divider.setVisibility(View.VISIBLE);
                }
                else
                {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class ItemViewHolder extends ViewHolder
    {
        TextView fieldName;
        TextView fieldContent;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            fieldName = (TextView)itemView.findViewById(R.id.list_item_field_name);
            fieldContent = (TextView)itemView.findViewById(R.id.list_header_field_content);
        }

        @Override
        public void bindView(Object pos)
        {
            if(pos instanceof TravelDataViewItem)
            {
                TravelDataViewItem item = (TravelDataViewItem)pos;
                String datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM d, yyyy");
                SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.getDefault());
                String timePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "h:mm a");
                SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern, Locale.getDefault());
                fieldName.setText(item.getTitleStringRes());
                // Types 0 and 1 show the calendar's date or time in the calendar's own zone. Any
                // other type, such as the 2 that TravelData sets for strings, shows the text
                // content.
                switch(item.getItemType())
                {
                    case 0: //date
                        formatter.setTimeZone(item.getCalendar().getTimeZone());
                        fieldContent.setText(formatter.format(item.getCalendar().getTime()));
                        break;
                    case 1: //time
                        timeFormatter.setTimeZone(item.getCalendar().getTimeZone());
                        fieldContent.setText(timeFormatter.format(item.getCalendar().getTime()));
                        break;
                    default: //string
                        fieldContent.setText(item.getContent());
                        break;
                }
            }
        }
    }

    public static class DateTimeViewHolder extends ViewHolder
    {
        TextView dateTimeView;

        public DateTimeViewHolder(View itemView)
        {
            super(itemView);
            dateTimeView = (TextView)itemView.findViewById(R.id.datetime);
        }

        @Override
        public void bindView(Object pos)
        {
            if(pos instanceof Calendar)
            {
                Calendar cal = (Calendar)pos;
                String primaryPart = "M/d/yyyy";
                String datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), primaryPart + " h:mm a z");
                SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.getDefault());
                // Unlike the other rows, the footer uses the device's default zone, and the z in
                // the skeleton adds that zone's name.
                formatter.setTimeZone(TimeZone.getDefault());
                // The formatted time is put into the travel_data_updated_date_time string
                // resource.
                String dateTimeText = dateTimeView.getContext().getString(R.string.travel_data_updated_date_time, formatter.format(cal.getTime()));
                dateTimeView.setText(dateTimeText);
            }
        }
    }
}
