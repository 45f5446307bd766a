package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleListItemViewHolder;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.util.databinding.ObservableListRecyclerAdapterOnChangedListener;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleListRecyclerAdapter extends RecyclerView.Adapter<ScheduleListItemViewHolder> {
    private boolean scheduleAddEnabled = true;
    private boolean sessionCapacityIntegrationEnabled = false;
    private ObservableList<ScheduleListItemViewModel> items;
    // 0 = headers per day, 1 = headers per start time
    private int headerDisplayMode = 0;
    private final SimpleDateFormat startEndTimePattern;
    private final String multiDayPattern;
    private final SimpleDateFormat eventDateParser;
    private final TimeZone timeZone;
    private final ObservableListRecyclerAdapterOnChangedListener<ScheduleListItemViewModel> onListChangedListener;
    private OnToggleListener onToggleListener;

    public ScheduleListRecyclerAdapter(TimeZone timezone, SimpleDateFormat timePattern) {
        startEndTimePattern = timePattern;
        multiDayPattern = getMultiDayPattern();

        eventDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        eventDateParser.setTimeZone(timezone);

        timeZone = timezone;

        onListChangedListener = new ObservableListRecyclerAdapterOnChangedListener<>(this);
    }

    public void setHeaderDisplayMode(int mode) {
        headerDisplayMode = mode;
    }

    private String getMultiDayPattern() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
    }

    public void setScheduleAddEnabled(boolean enabled) {
        if (scheduleAddEnabled != enabled) {
            scheduleAddEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void setSessionCapacityIntegrationEnabled(boolean enabled) {
        if (sessionCapacityIntegrationEnabled != enabled) {
            sessionCapacityIntegrationEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    @Override
    public ScheduleListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);

        return new ScheduleListItemViewHolder(item, multiDayPattern, onToggleListener);
    }

    @Override
    public void onBindViewHolder(ScheduleListItemViewHolder holder, int position) {
        ScheduleListItemViewModel item = items.get(position);

        // Bind List item
        holder.bindItem(
                Session.isSchedulingEnabled(
                        scheduleAddEnabled,
                        item.getCapacityStatus(
                                sessionCapacityIntegrationEnabled,
                                User.getInstance()
                        )
                ),
                item,
                eventDateParser,
                startEndTimePattern,
                sessionCapacityIntegrationEnabled,
                User.getInstance()
        );

        // Setup the header
        SimpleDateFormat daysPattern = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        daysPattern.setTimeZone(timeZone);

        // Header type: 0 = day header with date, 1 = time header, 2 = no header
        int headerType = 2;
        String headerDateText = "";
        Calendar startDate = getStartDate(position);

        // Setup the Header
        if (shouldShowHeaderForPosition(position)) {
            if (headerDisplayMode == 0) {
                headerType = 0;
                headerDateText = daysPattern.format(startDate.getTime());
            } else {
                headerType = 1;
            }
        }

        // Bind Header
        holder.setupHeader(headerType, (startDate != null) ? headerDateText : "");

        if ((items != null) && (position == 0)) {
            holder.setTimezoneHeader(timeZone.getID());
        } else if ((items != null) && (position > 0)) {
            // For any later item, let the holder check its timezone header
            holder.checkTimezoneHeader();
        }
    }

    /**
     * Returns whether we need to show a header for this position. You won't need to show headers
     * if the position is not the first item, and the previous item has the same day.
     *
     * @param position The position of the item.
     * @return {@code true} if a header should be shown for this position
     */
    private boolean shouldShowHeaderForPosition(int position) {
        if ((position == 0) && (headerDisplayMode == 1)) {
            return false;
        } else {
            // We need to get the current and previous date
            Calendar currentStartDate = (position == 0) ? null : getStartDate(position - 1);
            Calendar nextStartDate = getStartDate(position);

            if (headerDisplayMode == 0) {
                return !DateUtility.isSameDay(currentStartDate, nextStartDate);
            } else {
                return (nextStartDate != null) && (nextStartDate.compareTo(currentStartDate) != 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Remove accessibility indicator
        AccessibilityUtility.removeListIndicator(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (items != null) {
            items.removeOnListChangedCallback(onListChangedListener);
        }
    }

    /**
     * Returns the item at a certain position on the list
     *
     * @param position The position of the item in the list
     * @return The item at that position, {@code null} if no item was found.
     */
    private ScheduleListItemViewModel getListItemAtPosition(int position) {
        if ((items != null) && (items.size() > position)) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Sets the list of items to display.
     *
     * @param items The list to display
     */
    public void setItems(ObservableList<ScheduleListItemViewModel> items) {
        if (this.items != items) {
            if (this.items != null) {
                this.items.removeOnListChangedCallback(onListChangedListener);
            }

            this.items = items;

            if (this.items != null) {
                this.items.addOnListChangedCallback(onListChangedListener);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * It will get the position of an appointment with a certain {@code oid} and {@code startDate}
     * in the set of items.
     *
     * @param oid       The object id to identify the appointment
     * @param startDate The starting date of the appointment
     * @return It will return the position of the specific item, 0 if it was not found
     */
    public int getPositionByOidAndStartDate(String oid, Calendar startDate) {
        int startingPosition = getClosestPositionToDate(startDate);

        for (int i = startingPosition; i < getItemCount(); i++) {
            ScheduleListItemViewModel item = getListItemAtPosition(i);

            if ((item != null) && oid.equals(item.oid)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Gets the closest position to the given date
     *
     * @param date The date to search
     * @return Will return the closest position to that date, -1 if there are no items
     */
    public int getClosestPositionToDate(Calendar date) {
        int left = 0;
        int right = getItemCount() - 1;
        Calendar closestBefore = null;
        int positionBefore = left;
        Calendar closestAfter = null;
        int positionAfter = right;

        while (left <= right) {
            Calendar leftDate = getStartDate(left);

            // Check leftDate first
            if (leftDate.after(date)) {
                closestAfter = leftDate;
                positionAfter = left;

                if (closestAfter != null && left > 0) {
                    positionBefore = left - 1;
                    closestBefore = getStartDate(positionBefore);
                }

                break;
            }

            Calendar rightDate = getStartDate(right);

            if (rightDate.before(date)) {
                closestBefore = rightDate;
                positionBefore = right;

                if (closestBefore != null && right < getItemCount() - 1) {
                    positionAfter = right + 1;
                    closestAfter = getStartDate(positionAfter);
                }

                break;
            }

            int middle = (left + right) >>> 1;

            Calendar middleDate = getStartDate(middle);

            if (middleDate.after(date)) {
                right = middle - 1;
            } else if (middleDate.before(date)) {
                left = middle + 1;
            } else {
                closestBefore = getStartDate(middle);
                positionBefore = middle;
                break;
            }
        }

        // Traverse backwards to the first item with the same start date
        if (closestBefore != null) {
            for (int i = positionBefore - 1; i >= 0; i--) {
                Calendar prevDate = getStartDate(i);

                if ((prevDate != null) && (prevDate.compareTo(closestBefore) == 0)) {
                    positionBefore = i;
                } else {
                    break;
                }
            }
        }

        int position;
        int targetDate;

        // Now we need to decide which of the closest item is the right one
        if ((closestBefore == null) && (closestAfter == null)) {
            position = -1;
        } else if (closestBefore == null) {
            targetDate = positionAfter;
            position = targetDate;
        } else if (closestAfter == null) {
            targetDate = positionBefore;
            position = targetDate;
        } else {
            long diffToBefore = date.getTimeInMillis() - closestBefore.getTimeInMillis();
            long diffToAfter = closestAfter.getTimeInMillis() - date.getTimeInMillis();

            if (diffToBefore < diffToAfter) {
                position = positionBefore;
            } else {
                targetDate = positionAfter;
                position = targetDate;
            }
        }

        return position;
    }

    /**
     * Get the start date of the appointment in a certain position of the list
     *
     * @param position The position of the appointment in the list
     * @return It will return the started date of the appointment, {@code null} if no appointment was found
     */
    public Calendar getStartDate(int position) {
        ScheduleListItemViewModel item = getListItemAtPosition(position);

        return (item != null) ? DateUtility.parseDate(item.startDateTime, eventDateParser) : null;
    }

    public interface OnToggleListener {
        void onChange(int position, String oid, boolean added, boolean childKeyExists);
    }
}
