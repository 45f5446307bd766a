/*
 * Lists sponsors from a cursor in a RecyclerView, grouped under one header row per distinct
 * sponsorship level. The constructor scans the cursor once to record the adapter position and
 * title of each header, and the total item count is cursor rows plus headers. At bind time an
 * adapter position is either a header, looked up in the map, or an item, converted to a cursor row
 * by subtracting the headers before it. Item binding is passed to an inner CursorAdapter that
 * reads a Sponsor from the current row. A click opens that organization's detail screen. Headers
 * only group correctly when rows of the same level are contiguous in the cursor, since a title
 * gets a header only at its first occurrence.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.sponsors.model.Sponsor;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.ViewHolder> {

    private SponsorsCursorAdapter cursorAdapter;
    /**
     * Maps an adapter position to the level title shown there; entries are added in scan order, so
     * keys ascend.
     */
    private Map<Integer, String> headerPositions = new LinkedHashMap<>();
    private int headerCount;

    public SponsorsAdapter(Context context, Cursor cursor) {
        initHeaderCount(cursor);
        this.cursorAdapter = new SponsorsCursorAdapter(context, cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewTypes.HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_nue, parent, false));
            case ViewTypes.ITEM:
                // Only inflates the item layout; the cursor row is read later in onBindViewHolder.
                return new ItemViewHolder(cursorAdapter.newView(parent.getContext(), cursorAdapter.getCursor(), parent));
            default:
                // Not reached through getItemViewType, which returns only HEADER or ITEM.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            String headerTitle = headerPositions.get(position);
            // A null sponsorship level is still a distinct title in the set, so its header gets
            // the default string instead.
            if (headerTitle == null) {
                headerTitle = holder.view.getContext().getString(R.string.sponsors_default_header);
            }

            ((HeaderViewHolder) holder).title.setText(headerTitle);

        } else if (holder instanceof ItemViewHolder) {
            // Example: levels Gold, Gold, Silver put headers at 0 and 3, so adapter position 4 has
            // two earlier headers and maps to cursor row 2.
            int cursorPosition = position - getPreviousHeadersCount(position);
            // The cursor is shared, so it must be moved to this row right before binding, since
            // Sponsor reads whatever row the cursor is on.
            cursorAdapter.getCursor().moveToPosition(cursorPosition);
            cursorAdapter.bindView((ItemViewHolder) holder, cursorAdapter.getCursor());
        }
    }

    @Override
    public int getItemCount() {
        // With a null cursor both terms are 0, so the list is empty.
        return cursorAdapter.getCount() + headerCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.containsKey(position)
                ? ViewTypes.HEADER
                : ViewTypes.ITEM;
    }

    private void initHeaderCount(Cursor cursor) {
        if (cursor != null) {
            // Rewinds before the first row so the loop starts at row 0 wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            Set<String> headerTitles = new HashSet<>();

            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("sponsorship_level"));
                // HashSet.add() returns false if element already exists
                if (headerTitles.add(title)) {
                    // header position accounts for the headers already there
                    int headerPosition = cursor.getPosition() + headerTitles.size() - 1;
                    // Example: rows Gold, Gold, Silver give Gold at 0 + 1 - 1 = 0 and Silver at 2
                    // + 2 - 1 = 3.
                    headerPositions.put(headerPosition, title);
                }
            }

            headerCount = headerTitles.size();
            // Leaves the cursor on its first row after the scan.
            cursor.moveToFirst();
        }
    }

    /**
     * Counts every header key below the position; it does not depend on map order.
     */
    private int getPreviousHeadersCount(int position) {
        int count = 0;

        for (Integer headerPosition : headerPositions.keySet()) {
            if (headerPosition < position) {
                count++;
            }
        }

        return count;
    }


    /**
     * Builds a detail URL for the organizations table and this oid; with a null context nothing
     * starts.
     */
    void onClick(String itemOid, Context context) {

        String url = NavigatorUrl.detailUrlWithTableNameAndOid("organizations", itemOid);

        IntentBuilder builder = new IntentBuilder();
        if (context != null) {
            context.startActivity(builder.buildBaseActivityIntentFromNxUrl(context, url));
        }
    }

    private class SponsorsCursorAdapter extends CursorAdapter {

        public SponsorsCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no cursor is set; otherwise moves the shared cursor to the
            // position.
            if (getCursor() == null) {
                return null;
            }

            getCursor().moveToPosition(position);
            return new Sponsor(getCursor());
        }

        @Override
        public int getCount() {
            return getCursor() != null
                    ? getCursor().getCount()
                    : 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.view_sponsor_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Caches an ItemViewHolder in the view tag so CursorAdapter's own binding path can
            // reuse the same binding code.
            if (view.getTag() == null) {
                view.setTag(new ItemViewHolder(view));
            }

            bindView((ItemViewHolder) view.getTag(), cursor);
        }

        public void bindView(ItemViewHolder holder, Cursor cursor) {
            final Sponsor sponsor = new Sponsor(cursor);
            // The oid is read now into a final local, so the click handler does not depend on
            // where the cursor is later.
            final String oid = sponsor.getOid();

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SponsorsAdapter.this.onClick(oid, v.getContext());
                }
            });

            bindMainImage(sponsor, holder);
            bindOrganizationName(sponsor, holder);
            bindLocationName(sponsor, holder);
        }

        private void bindMainImage(Sponsor sponsor, ItemViewHolder holder) {
            // A null or empty asset URL shows the placeholder and hides the image; otherwise the
            // image is loaded.
            if (TextUtils.isEmpty(sponsor.getAssetUrl())) {
                holder.emptyImagePlaceholder.setVisibility(View.VISIBLE);
                holder.mainImage.setVisibility(View.GONE);
            } else {
                holder.emptyImagePlaceholder.setVisibility(View.GONE);
                holder.mainImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.mainImage, sponsor.getAssetUrl());
            }
        }

        private void bindOrganizationName(Sponsor sponsor, ItemViewHolder holder) {
            holder.organizationName.setText(sponsor.getOrganizationName());
        }

        private void bindLocationName(Sponsor sponsor, ItemViewHolder holder) {
            // The provider turns a missing location into an empty string, which hides the view
            // here.
            if (TextUtils.isEmpty(sponsor.getLocationName())) {
                holder.locationName.setVisibility(View.GONE);
            } else {
                holder.locationName.setVisibility(View.VISIBLE);
                holder.locationName.setText(sponsor.getLocationName());
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public static class ItemViewHolder extends ViewHolder {

        ImageView mainImage;
        TextView organizationName;
        TextView locationName;
        View emptyImagePlaceholder;

        public ItemViewHolder(View itemView) {
            super(itemView);

            emptyImagePlaceholder = itemView.findViewById(R.id.empty_image_placeholder);
            mainImage = (ImageView) itemView.findViewById(R.id.main_image);
            organizationName = (TextView) itemView.findViewById(R.id.organization_name);
            locationName = (TextView) itemView.findViewById(R.id.location_name);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {

        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.list_header_title);
        }
    }

    /**
     * The values only need to differ from each other.
     */
    private interface ViewTypes {
        int HEADER = 30;
        int ITEM = 31;
    }

}
