package com.pelnenix.bearing.client.eventguide.list.loader;

import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.list.PositionTracker;
import com.pelnenix.bearing.client.global.model.list.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list model backed by a database cursor, loaded by a {@link BaseModelLoader}.
 * The loader watches {@link #getContentUri()} and reloads a clean duplicate
 * of the model when the content changes.
 * <p/>
 * Sectioned subclasses keep their section titles in {@link #sectionHeaders} and
 * map list positions to headers and cursor rows with {@link #tracker}.
 */
public abstract class CursorModel<T> extends Model<T>
{
    protected PositionTracker tracker;
    protected List<String> sectionHeaders = new ArrayList<String>();

    public abstract boolean hasCursor();

    public abstract void closeCursor();

    public abstract boolean isClosed();

    public abstract Cursor getMergeCursor();

    /**
     * @return the content uri whose changes invalidate this model's data.
     */
    public abstract Uri getContentUri();

    /**
     * @return a copy of this model that holds no data and needs to be reloaded.
     */
    public Object cleanDuplicate() throws CloneNotSupportedException
    {
        return clone();
    }

    @Override
    public boolean isEmpty()
    {
        return getCount() == 0;
    }

    public List<String> getSectionHeaders()
    {
        return sectionHeaders;
    }

    public int getSectionHeaderCount()
    {
        return sectionHeaders == null ? 0 : sectionHeaders.size();
    }

    /**
     * @return the number of cursor rows loaded so far.
     */
    public int getRecordCount()
    {
        Cursor cursor = getMergeCursor();
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }
}
