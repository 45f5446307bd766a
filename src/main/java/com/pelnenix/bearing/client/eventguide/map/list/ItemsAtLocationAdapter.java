package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.util.date.DateUtility;

/**
 * The things at a map location (the location itself, organizations, activities), each row a name and, for an
 * activity, its times
 */
class ItemsAtLocationAdapter extends ADataSourceAdapter {

    /**
     * @return the nx url of the detail page of the row's item
     */
    static String generateUrl(ContentValues itemDetails) {
        String tableName;
        // Activity is checked first, then organization, and location is the fallback, so a row
        // with both activity_name and organization_name opens as an activity; values holding only
        // organization_name and oid give tableName organizations.
        if (itemDetails.containsKey("activity_name")) {
            tableName = "activities";
        } else if (itemDetails.containsKey("organization_name")) {
            tableName = "organizations";
        } else {
            tableName = "locations";
        }

        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://detail");
        builder.appendQueryParameter("tableName", tableName);
        builder.appendQueryParameter("oid", itemDetails.getAsString("oid"));
        return builder.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one, else inflates the layout whose text1 and
        // text2 are filled below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) view.findViewById(android.R.id.text2);

        Object item = getItem(position);
        // An item that is not a Cursor leaves the reused view's old texts in place.
        if (item instanceof Cursor) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues((Cursor) item, values);

            // The title falls back from activity name to organization name to plain name, in the
            // same order generateUrl uses.
            String name = values.getAsString("activity_name");
            if (name == null) {
                name = values.getAsString("organization_name");
            }
            if (name == null) {
                name = values.getAsString("name");
            }
            title.setText(name);

            // A row without start_datetime hides the subtitle, so times from a recycled activity
            // row do not stay visible.
            if (values.containsKey("start_datetime")) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(DateUtility.formatDisplayableStartAndEndDate(values.getAsString("start_datetime"),
                        values.getAsString("end_datetime")));
            } else {
                subtitle.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
