/*
 * Maps list positions onto the rows of a cursor sorted by the group column, inserting a header
 * position wherever the group value changes. buildSections walks the cursor once and fills two
 * parallel lists indexed by list position: cursorPositions holds the cursor row, or -1 for a
 * header, and headers holds the header title. Every other override translates a list position
 * through these lists before delegating to CursorAdapter. The lists are rebuilt in the constructor
 * and in swapCursor before the new cursor reaches the superclass. Subclasses must still supply
 * CursorAdapter's newView and bindView for item rows.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor adapter that groups the rows of a cursor sorted by a group column:
 * before the first row of each group it shows a header row (the header layout,
 * whose TextView shows {@link #formatGroup(String)} of the group value).
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

    /**
     * getViewTypeCount returns 2, and ListView requires view types in the range 0 to count - 1, so
     * these two values must stay 0 and 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final LayoutInflater layoutInflater;
    private final int headerLayout;
    private final int groupColumn;

    /** For each list position: the cursor position, or -1 for a header. */
    private final List<Integer> cursorPositions = new ArrayList<>();
    /** For each list position: the group title of a header, or null. */
    private final List<String> headers = new ArrayList<>();

    public SectionCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
        super(context, cursor, 0);
        this.layoutInflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.groupColumn = groupColumn;
        // Field initializers have already run by this point, so the two lists exist and can be
        // filled from the initial cursor.
        buildSections(cursor);
    }

    protected LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * @return the title shown in the header of the given group value
     */
    protected String formatGroup(String group) {
        return group;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The sections are rebuilt before super.swapCursor because that call notifies the
        // adapter's observers, which read getCount and positions at once and would otherwise see
        // the old lists.
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    private void buildSections(Cursor cursor) {
        cursorPositions.clear();
        headers.clear();
        // With a null or closed cursor both lists stay empty, so there are no rows and no headers.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        String lastGroup = null;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            String group = cursor.getString(groupColumn);
            // i == 0 forces a header even when the first group is null, which would otherwise
            // equal the initial lastGroup. For example, groups A, A, null, B give cursorPositions
            // [-1, 0, 1, -1, 2, -1, 3]. The null group gets a header titled formatGroup(""), and
            // two consecutive nulls share one header.
            if (i == 0 || (group == null ? lastGroup != null : !group.equals(lastGroup))) {
                cursorPositions.add(-1);
                headers.add(formatGroup(group == null ? "" : group));
                lastGroup = group;
            }
            cursorPositions.add(i);
            headers.add(null);
        }
    }

    private boolean isHeader(int position) {
        // A header is recognised only by the -1 stored for its position.
        return position < cursorPositions.size() && cursorPositions.get(position) < 0;
    }

    @Override
    public int getCount() {
        return getCursor() == null ? 0 : cursorPositions.size();
    }

    @Override
    public Object getItem(int position) {
        if (isHeader(position)) {
            return headers.get(position);
        }
        return super.getItem(cursorPositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            // Every header reports the same id, 0, since it has no cursor row.
            return 0;
        }
        return super.getItemId(cursorPositions.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled, so the list does not treat them as clickable. This matches
        // areAllItemsEnabled returning false.
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            // A recycled convertView here is always a header, because getItemViewType gives
            // headers their own type and ListView only passes back views of the same type.
            View header = convertView != null ? convertView : layoutInflater.inflate(headerLayout, parent, false);
            // The header layout may itself be a TextView or may contain one. In the second case,
            // the first TextView found by findTextView gets the title.
            TextView title = header instanceof TextView ? (TextView) header : findTextView(header);
            if (title != null) {
                title.setText(headers.get(position));
            }
            return header;
        }
        // CursorAdapter.getView moves the cursor to the translated row and then uses the
        // subclass's newView and bindView.
        return super.getView(cursorPositions.get(position), convertView, parent);
    }

    /**
     * Searches depth first, checking each view before its children in order, and returns the first
     * TextView found, or null if there is none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
