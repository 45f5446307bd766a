package com.pelnenix.bearing.client.eventguide.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the positions of a sectioned list to what they show: either a section
 * header (by its index among the headers) or a data row (by its index in the
 * data cursor).
 */
public class PositionTracker
{
    private final List<Integer> targets = new ArrayList<Integer>();
    private final List<Boolean> headerFlags = new ArrayList<Boolean>();
    private int dataCount;

    /**
     * Appends a header position.
     * @param headerIndex the index of the header among the section headers
     */
    public void addHeader(int headerIndex)
    {
        targets.add(headerIndex);
        headerFlags.add(Boolean.TRUE);
    }

    /**
     * Appends a data position.
     * @param dataIndex the index of the row in the data cursor
     */
    public void addData(int dataIndex)
    {
        targets.add(dataIndex);
        headerFlags.add(Boolean.FALSE);
        dataCount++;
    }

    /**
     * @return the header index or the data index shown at the given list position
     */
    public int get(int position)
    {
        return targets.get(position);
    }

    public boolean isHeader(int position)
    {
        return position >= 0 && position < headerFlags.size() && headerFlags.get(position);
    }

    public boolean isData(int position)
    {
        return position >= 0 && position < headerFlags.size() && !headerFlags.get(position);
    }

    /**
     * @return the number of list positions, headers and data
     */
    public int size()
    {
        return targets.size();
    }

    /**
     * @return the number of data positions
     */
    public int getDataCount()
    {
        return dataCount;
    }

    public void clear()
    {
        targets.clear();
        headerFlags.clear();
        dataCount = 0;
    }
}
