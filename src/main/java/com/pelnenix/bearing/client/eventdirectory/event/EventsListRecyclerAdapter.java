/*
 * Renders a flat list that mixes Calendar month headers with LightWeightEvent rows, plus one
 * trailing loading-spinner row while hasMore is true. Each row's view type is the layout resource
 * id itself: getItemViewType picks it from the element's class, onCreateViewHolder inflates that
 * id and chooses the holder, and onBindViewHolder formats the header or binds the event with its
 * download state and divider. Callers supply rows through swapData and download state through
 * swapDownloadedEvent. The listener must be set before holders are created, because each
 * ItemViewHolder captures it at construction. removeAnEvent deletes a row and, when it leaves a
 * month empty, that month's header.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.util.ISwipable;
import com.loopeer.itemtouchhelperextension.Extension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EventsListRecyclerAdapter extends RecyclerView.Adapter<EventsListRecyclerAdapter
        .ViewHolder> {

    /**
     * Display-ordered rows: Calendar elements become headers, and every other element is treated
     * as a LightWeightEvent.
     */
    private List<Object> data;
    /**
     * Oids of downloaded events; null is treated as no event downloaded.
     */
    private Set<String> downloadedEventOids;
    /**
     * When true, one extra row past the end of data shows the spinner.
     */
    private boolean hasMore;
    private IEventAction eventActionListener;

    /**
     * Base holder, also used unchanged for the spinner row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Provide a reference to the views for each data item.
     */
    public static class HeaderViewHolder extends ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_header_title);
        }
    }

    /**
     * View holder class to hold an event view.
     */
    public class ItemViewHolder extends ViewHolder implements android.view.View.OnClickListener,
            BindableView, ISwipable, Extension {
        View contentView;
        View actionDelete;
        ImageView eventIcon;
        TextView eventName;
        TextView eventLocality;
        TextView eventTime;
        View divider;
        StyledImageView downloadButton;
        TextView openButton;

        IEventAction eventActionListener;

        /**
         * The listener is copied here, so a later setEventActionListener does not reach this
         * holder.
         */
        public ItemViewHolder(View itemView, IEventAction eventActionListener) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_view);
            contentView.setClickable(true);

            actionDelete = itemView.findViewById(R.id.action_delete);
            eventIcon = (ImageView) itemView.findViewById(R.id.event_icon);
            eventName = (TextView) itemView.findViewById(R.id.event_name);
            eventLocality = (TextView) itemView.findViewById(R.id.event_locality);
            eventTime = (TextView) itemView.findViewById(R.id.event_time);
            divider = itemView.findViewById(R.id.divider);
            downloadButton = (StyledImageView) itemView.findViewById(R.id.event_action_download);
            openButton = (TextView) itemView.findViewById(R.id.event_action_open);
            this.eventActionListener = eventActionListener;

            // Both views share onClick, which dispatches on the clicked view's id.
            actionDelete.setOnClickListener(this);
            contentView.setOnClickListener(this);

        }

        @Override
        public void bindView(LightWeightEvent item, boolean isDownloaded, boolean showDivider) {
            Context context = itemView.getContext();

            eventLocality.setText(item.getLocality());

            String time = DateUtility.formatDateRange(
                    context,
                    item.getStartDate().getTimeInMillis(),
                    item.getEndDate().getTimeInMillis(),
                    null);

            eventTime.setText(time);

            // For preview events the prefix string is prepended, and the bold span covers only the
            // prefix characters: with a 7-character prefix, indices 0 to 6 are bold while the
            // space and the name stay regular.
            if (item.getIsPreview()) {
                String textToPrepend = context.getString(R.string.spaces_event_name_preview_prefix);
                String previewName = textToPrepend + " " + item.getName();
                SpannableString spanString = new SpannableString(previewName);
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spanString.setSpan(boldSpan, 0, textToPrepend.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                eventName.setText(spanString);
            } else {
                eventName.setText(item.getName());
            }

            // Load the event item image using default options.
            ImageLoader.loadImage(eventIcon, item.getIconUrl(), new ImageLoader.Options() {
                {
                    // An instance initializer in the anonymous Options subclass sets fitCenter
                    // before the options are passed.
                    fitCenter = true;
                }
            });

            // Downloaded events swap the download button for the open button; in a custom app
            // build, the visible button takes the app button color.
            if (isDownloaded) {
                downloadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                if (ApplicationDelegate.isCustomApp()) {
                    openButton.setTextColor(context.getResources().getColor(R.color.app_button_color));
                }
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                if (ApplicationDelegate.isCustomApp()) {
                    downloadButton.setTint(R.color.app_button_color);
                    downloadButton.refreshThemeValues();
                }
            }

            if (showDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // Holders are recycled, so these fields are overwritten on every bind and always
            // reflect the row last bound, for onClick and isSwipable.
            this.isDownloaded = isDownloaded;
            this.item = item;
        }

        private boolean isDownloaded;
        private LightWeightEvent item;

        /**
         * Nothing happens without a listener. Delete only fires for downloaded events, while a
         * content tap opens the event and passes the download flag on.
         */
        @Override
        public void onClick(View v) {
            if (eventActionListener != null) {
                int id = v.getId();
                if (id == R.id.action_delete) {
                    if (isDownloaded) {
                        eventActionListener.deleteEvent(item);
                    }
                } else if (id == R.id.content_view) {
                    eventActionListener.openEvent(item, isDownloaded);
                }
            }
        }

        /**
         * Only downloaded events can be swiped to reveal the delete action.
         */
        @Override
        public boolean isSwipable() {
            return isDownloaded;
        }

        @Override
        public View getContentView() {
            return contentView;
        }

        /**
         * Taken from the delete view's laid-out width, so it is 0 before layout.
         */
        @Override
        public float getActionWidth() {
            return actionDelete.getWidth();
        }
    }

    @Override
    public EventsListRecyclerAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated directly; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        if (viewType == R.layout.events_list_header) {
            return new HeaderViewHolder(v);
        } else if (viewType == R.layout.events_list_item) {
            return new ItemViewHolder(v, eventActionListener);
        } else {
            // Reached by the spinner type and by any other layout id.
            return new EventsListRecyclerAdapter.ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(EventsListRecyclerAdapter.ViewHolder holder, int position) {
        if (holder instanceof EventsListRecyclerAdapter.HeaderViewHolder) {
            String skeleton = "MMMM yyyy";
            // The skeleton is turned into the locale's preferred month-and-year order and
            // spelling. The data element at this position must be a Calendar.
            String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
            SimpleDateFormat simpleDate = new SimpleDateFormat(pattern, Locale.getDefault());
            Calendar eventCalendar = (Calendar) data.get(position);
            ((HeaderViewHolder) holder).title.setText(simpleDate.format(eventCalendar.getTime()));
        } else if (holder instanceof BindableView) {
            BindableView bv = (BindableView) holder;
            LightWeightEvent event = (LightWeightEvent) data.get(position);
            // Past the end of data this returns the spinner type, so the header check below is
            // false for the last event.
            int viewTypeNext = getItemViewType(position + 1);

            boolean displayViewDivider = true;
            if (viewTypeNext == R.layout.events_list_header) {
                // last event before month divider do not display divider
                displayViewDivider = false;
            } else if (!hasMore && position + 1 == getItemCount()) {
                // the last event in the list has no divider when there is nothing more to load
                displayViewDivider = false;
            }
            // A null set counts as not downloaded.
            boolean isEventDownloaded = (downloadedEventOids != null && downloadedEventOids
                    .contains(event.getOid()));
            bv.bindView(event, isEventDownloaded, displayViewDivider);
        }
        // Not trying to accept anything other than those two types of view.
        // Succumbing to the inherent crash potential of the method signature.
    }

    @Override
    public int getItemCount() {
        // For example, 5 data rows with hasMore true gives 6; null data with hasMore true gives 1,
        // the spinner alone.
        int count = 0;
        if (data != null) {
            count = data.size();
        }
        // if there's more, show the loading spinner at the end.
        if (hasMore) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Every out-of-range position, including -1 and data.size(), maps to the spinner type.
        // Neighbour lookups in onBindViewHolder and removeAnEvent rely on this instead of bounds
        // checks.
        if (data == null || position > data.size() - 1 || position < 0) {
            return R.layout.sw_load_more_spinner;
        }
        if (data.get(position) instanceof Calendar) {
            return R.layout.events_list_header;
        } else {
            return R.layout.events_list_item;
        }
    }

    /**
     * Returns early when unchanged, so the insert or remove notification is never sent twice.
     */
    public void setHasMore(boolean hasMore) {
        if (this.hasMore == hasMore) {
            return;
        }
        this.hasMore = hasMore;
        // the loading spinner is the row after the last item
        int spinnerPosition = hasMore ? getItemCount() - 1 : getItemCount();
        if (hasMore) {
            notifyItemInserted(spinnerPosition);
        } else {
            notifyItemRemoved(spinnerPosition);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * The caller's list is kept as is and later mutated in place by removeAnEvent; every row is
     * rebound.
     */
    public void swapData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * A full refresh rebinds every row so its buttons and swipe state follow the new set.
     */
    public void swapDownloadedEvent(Set<String> downloadedEventOids) {
        this.downloadedEventOids = downloadedEventOids;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call receive the listener.
     */
    public void setEventActionListener(IEventAction eventActionListener) {
        this.eventActionListener = eventActionListener;
    }

    /**
     * Implemented by ItemViewHolder; onBindViewHolder binds any holder of this type as an event.
     */
    private interface BindableView {
        void bindView(LightWeightEvent event, boolean isDownloaded, boolean showViewDivider);
    }

    /**
     * Remove an event from the data array. Remove the corresponding month divider header too if
     * needed.
     *
     * @param event The event to delete
     */
    public void removeAnEvent(LightWeightEvent event) {
        // The event is found by oid, not by reference.
        int removeStartPosition = getItemPosition(event);
        if (removeStartPosition == -1) {
            // not found
            return;
        }

        int itemCountToDelete = 1;

        // check the items before and after the item to delete
        int viewTypeNextOfRemovePosition = getItemViewType(removeStartPosition + 1);
        // If neither neighbour is an event (a header, or out of range and so the spinner type),
        // the removed event was the only one in its month. Example: in [header, A, header, B],
        // removing B at 3 sees a header at 2 and the spinner type at 4, so the header goes too.
        int viewTypePrevOfRemovePosition = getItemViewType(removeStartPosition - 1);
        boolean shouldDeleteHeader = false;
        if (viewTypePrevOfRemovePosition != R.layout.events_list_item
                && viewTypeNextOfRemovePosition != R.layout.events_list_item) {
            // this is the last event under the event date, should be safe to delete month header
            shouldDeleteHeader = true;
        }
        data.remove(removeStartPosition);
        // Index start-1 is unchanged by the removal, so it is checked again and removed only if it
        // really is a header.
        if (shouldDeleteHeader && removeStartPosition - 1 >= 0) {
            if (getItemViewType(removeStartPosition - 1) == R.layout.events_list_header) {
                data.remove(removeStartPosition - 1);
                // The header sits just before the event, so the notified range starts one earlier:
                // the example above notifies 2 rows from position 2.
                removeStartPosition -= 1;
                itemCountToDelete += 1;
            }
        }
        notifyItemRangeRemoved(removeStartPosition, itemCountToDelete);
    }

    /**
     * Gets the position of the event in the data array.
     *
     * @param event The event to get the position of
     * @return if found, returns position in data array. If not found in the data array, return -1.
     */
    private int getItemPosition(LightWeightEvent event) {
        if (data == null) {
            return -1;
        }
        // A linear scan that returns the first event whose oid equals the argument's; listed
        // events must have a non-null oid.
        for (int i = 0; i < data.size(); i++) {
            Object obj = data.get(i);
            if (obj instanceof LightWeightEvent) {
                if (((LightWeightEvent) obj).getOid().equals(event.getOid())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
