/*
 * Binds a list of session rows into a RecyclerView: newViewHolder inflates one row layout,
 * bindViewHolder fills the title, presenters, time range and divider for a position, and a tap
 * opens the detail screen for that session. The session oid travels from bindViewHolder to the
 * click handler through the row view's tag, so one lazily created listener serves every row.
 * getItemCount reports the list size, so the list given to the constructor decides how many rows
 * appear.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

public class SessionRowDataBinder extends RecyclerViewDataBinder<SessionRowDataBinder.ViewHolder> {

    /**
     * Rows shown in order; the constructor keeps this reference as given, and bindViewHolder
     * indexes it directly by adapter position.
     */
    private List<SessionRow> list;
    private View.OnClickListener clickListener;


    public SessionRowDataBinder(RecyclerViewDataBindAdapter adapter, List<SessionRow> list) {
        super(adapter);
        this.list = list;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {

        Context context = parent.getContext();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_session_detail_row_sessions, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {

        SessionRow sessionRow = list.get(position);

        // Store sessionOid in holder for later use
        holder.itemView.setTag(sessionRow.getOid());

        // row divider
        boolean last = (list.size() - 1) == position;
        // Only the final row hides its divider: with three rows, position 2 equals size - 1 and
        // gets GONE, while positions 0 and 1 get VISIBLE.
        holder.divider.setVisibility(last ? View.GONE : View.VISIBLE);

        //title
        holder.title.setText(sessionRow.getName());

        //presenter
        if (!TextUtils.isEmpty(sessionRow.getPresenterList())) {
            // Both branches set visibility because holders are reused, so a row that hid the
            // presenter line must show it again when bound to a session that has presenters.
            holder.name.setText(sessionRow.getPresenterList());
            holder.name.setVisibility(View.VISIBLE);

        } else {
            holder.name.setVisibility(View.GONE);

        }

        //time
        holder.time.setText(DateUtility.formatDisplayableStartAndEndDate(sessionRow.getStartDatetime(), sessionRow.getEndDatetime(), Event.getSelectedEventTimeZone(), true));

        // Every row gets the same listener instance; the tapped session is identified only by the
        // oid stored in the row's tag above.
        holder.itemView.setOnClickListener(getOnClickListener());
    }

    private View.OnClickListener getOnClickListener() {
        // Created on first use and cached, so binding many rows does not allocate a listener per
        // row.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View row) {
                    // Expects the String oid stored by bindViewHolder; it is combined with the
                    // activities table name into a detail URL and launched as an activity from the
                    // row's own context.
                    String sessionOid = (String) row.getTag();

                    String url = NavigatorUrl.detailUrlWithTableNameAndOid("activities", sessionOid);
                    IntentBuilder intentBuilder = new IntentBuilder();
                    Context context = row.getContext();
                    context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, url));
                }
            };
        }

        return clickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        TextView name;

        TextView time;

        View divider;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.view_session_detail_subsession_row_title);
            name = (TextView) v.findViewById(R.id.view_session_detail_subsession_row_name);
            time = (TextView) v.findViewById(R.id.view_session_detail_subsession_row_time);
            divider = v.findViewById(R.id.view_session_detail_subsessions_divider);
        }
    }
}
