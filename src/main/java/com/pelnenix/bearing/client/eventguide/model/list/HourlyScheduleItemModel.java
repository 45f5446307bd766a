/*
 * Lays out a day as 24 hourly sections, each a header row followed by one slot row, and fills
 * those slots from the user's scheduled items on a background task. The same refresh also groups
 * every item by its date-plus-hour key and then by start interval for quick lookup. The 48-row
 * template, the parcelled expandedScheduleItems list and the lock are static, so all instances
 * share them; refreshData must run before the slots or the groups hold any items.
 */
package com.pelnenix.bearing.client.eventguide.model.list;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItem.TimeInterval;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyScheduleItemModel extends Model<List<ListItem<ScheduleItem>>> implements Parcelable, ISectionedModel {

    MyScheduleHandler handler = new MyScheduleHandler();

    /**
     * Built once by getHourlySections and reused by every instance as the empty 48-row day
     * template.
     */
    private static List<ListItem<ScheduleItem>> defaultScheduleListData;
    List<ListItem<ScheduleItem>> data;

	String search;

	/**
	 * Keyed by the "yyyy-MM-dd" date joined to the "h a" hour, then by each item's start interval.
	 */
	private Map<String, Map<TimeInterval, List<ScheduleItem>>> groupedScheduleItems = new HashMap<String, Map<TimeInterval, List<ScheduleItem>>>();

    public HourlyScheduleItemModel() {
        // Both fields end up pointing at the same cached list until refreshData swaps data for a
        // copy.
        defaultScheduleListData = getHourlySections();
		data = getHourlySections();
    }

    private HourlyScheduleItemModel(Parcel in) {
        // Parcel reading comes first so the fields are read in the order writeToParcel wrote them.
        readFromParcel(in);
        defaultScheduleListData = getHourlySections();
		data = getHourlySections();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public ListItem<ScheduleItem> getItem(int pos) {
        return data != null ? data.get(pos) : null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void loadWithMore(boolean explicitLoadMore) {
        this.refreshData();
    }

    @Override
    public boolean isEmpty(){
        return getState() != ModelState.needsReload && data.size() == 0;
    }

    @Override
    public String getHeaderStringForPosition(int pos) {
        return data.get(pos).getSectionHeader();
    }

    public synchronized void refreshData(){

        // Fetching and sorting the schedule runs off the main thread, and the list change is only
        // announced afterwards in onPostExecute.
        AsyncTask<Void, Integer,  Void> refresh = new AsyncTask<Void,Integer,Void>(){

            @Override
            protected Void doInBackground(Void... params) {

                List<ScheduleItem> scheduleItems = MyScheduleHandler.getScheduledItems();

                synchronized (HourlyScheduleItemModel.this.data) {

                	if (scheduleItems != null) {
						// Copying the template lets slot writes below leave the shared static list
						// untouched; with no items, data keeps its current rows.
						data = new ArrayList<ListItem<ScheduleItem>>(getHourlySections());
					}
					for (int i = 0; scheduleItems != null && i < scheduleItems.size(); i++) {
						ScheduleItem item = scheduleItems.get(i);
						Date startTime = item.getStartDatetime();

						String date = DateUtility.formattedTimestamp("yyyy-MM-dd", startTime);
						String hour = DateUtility.formattedTimestamp("h a", startTime);
						String hourlySection = date+hour;

						for(int x =0; x < data.size(); x++){
							ListItem<ScheduleItem> observedItem = data.get(x);
							// The first match is always the header at an even index, so x + 1 is
							// that hour's slot row; a later item in the same hour overwrites an
							// earlier one there.
							if(observedItem.getSectionHeader().equals(hour)){
								data.set(x + 1, new ListItem<ScheduleItem>(ListItem.ListItemType.LIST_ITEM, hour, item));
								break;
							}
						}
					}

                    // Grouping runs inside the same block so the list and the grouped map are
                    // rebuilt together.
                    initGroupedScheduleItems(scheduleItems);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // onPostExecute runs on the main thread, so listeners are told of the new rows
                // only after background work has finished.
                notifyDataChanged();

            }
        };

        AsyncTaskInstrumentation.execute(refresh);
    }

    final List<ListItem<ScheduleItem>> getHourlySections() {
        Resources resources = ApplicationDelegate.getContext().getResources();

        if (defaultScheduleListData == null){

            defaultScheduleListData = new ArrayList<ListItem<ScheduleItem>>();

            // Each hour adds a header then a slot with the same label, giving 48 rows in all.
            for (int hourOfDay = 0; hourOfDay < 24; hourOfDay++) {

                String merid = resources.getString(R.string.my_schedule_meridian_am);
                if(hourOfDay > 11){
                    merid = resources.getString(R.string.my_schedule_meridian_pm);
                }

                // Example: hour 13 becomes 1 with PM, hour 12 stays 12 with PM, and hour 0 becomes
                // 12 with AM.
                int displayHour = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
                if(hourOfDay == 0){
                    displayHour = 12;
                }

                String hour = resources.getString(R.string.my_schedule_hour_format, displayHour, merid);

                defaultScheduleListData.add(new ListItem<ScheduleItem>(ListItem.ListItemType.SECTION_HEADER, hour, null));
                defaultScheduleListData.add(new ListItem<ScheduleItem>(ListItem.ListItemType.LIST_ITEM, hour, null));
            }
        }

        return defaultScheduleListData;
    }

    public String getQuery() {
        return search;
    }

    /*
     * Required to support the Parcelable interface
     */

    public static final Parcelable.Creator<HourlyScheduleItemModel> CREATOR = new Parcelable.Creator<HourlyScheduleItemModel>() {

        @Override
        public HourlyScheduleItemModel createFromParcel(Parcel in) {
            return new HourlyScheduleItemModel(in);
        }

        @Override
        public HourlyScheduleItemModel[] newArray(int size) {
            return new HourlyScheduleItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void readFromParcel(Parcel in){
      super.readFromParcel(in);
      // The static list is emptied and then replaced, so every instance sees the list from the
      // most recent parcel.
      HourlyScheduleItemModel.expandedScheduleItems.clear();
      HourlyScheduleItemModel.expandedScheduleItems = in.createTypedArrayList(ScheduleItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass data, matching the order readFromParcel reads it back.
        out.writeTypedList(expandedScheduleItems);
    }

    public static List<ScheduleItem> expandedScheduleItems = new ArrayList<ScheduleItem>(0);

	/*
	 * Groups schedule items by start date/hour and start time interval to allow quick lookup
	 */
	final void initGroupedScheduleItems(List<ScheduleItem> scheduleItems) {
		if(scheduleItems == null) {
			return;
		}

		if(groupedScheduleItems == null) {
			groupedScheduleItems = new HashMap<String, Map<TimeInterval, List<ScheduleItem>>>();
		}

		// The lock is static, so grouping in one instance blocks grouping in any other.
		synchronized (lock) {
			groupedScheduleItems.clear();

			for (int i = 0; i < scheduleItems.size(); i++) {
				ScheduleItem item = scheduleItems.get(i);

				if(item == null) {
					continue;
				}

				Date startTime = item.getStartDatetime();

				String date = DateUtility.formattedTimestamp("yyyy-MM-dd", startTime);
				String hour = DateUtility.formattedTimestamp("h a", startTime);

				String hourlySection = date + hour;

				Map<TimeInterval, List<ScheduleItem>> itemsInThisHour = groupedScheduleItems.get(hourlySection);

				if(itemsInThisHour == null) {
					itemsInThisHour = new HashMap<TimeInterval, List<ScheduleItem>>();
					groupedScheduleItems.put(hourlySection, itemsInThisHour);
				}

				TimeInterval interval = item.getStartTimeInterval();

				// An item with no start interval still creates its hour's map but is not stored in
				// it.
				if(interval != null) {
					if (itemsInThisHour.get(interval) == null) {
						itemsInThisHour.put(interval, new ArrayList<ScheduleItem>());
					}
					itemsInThisHour.get(interval).add(item);
				}
			}
		}
	}

	public Map<TimeInterval, List<ScheduleItem>> getGroupedScheduleItems(String formattedHour, String formattedInterval) {
		// The two arguments are simply joined, so together they must equal a stored key such as
		// the date string followed by "9 AM"; an unknown key returns null.
		return groupedScheduleItems.get(formattedHour + formattedInterval);
	}

	public static final Object lock = new Object();
}
