package com.pelnenix.bearing.client.eventguide.list;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A merge cursor over a list of cursors that tolerates null entries and allows new
 * Cursors to be added to the set, namely through {@link #add(Cursor)}.
 */
public class MutableMergeCursor extends AbstractCursor {

    private static final String TAG = MutableMergeCursor.class.getSimpleName();

    private final ArrayList<Cursor> cursors = new ArrayList<Cursor>();
    private       Cursor            mCursor;
    private       boolean           registered;

    /**
     * This is the constructor to convert an array of Cursors into an ArrayList.
     * @param cursors vararr of cursors
     */
    public MutableMergeCursor(Cursor[] cursors) {

        if (cursors != null) {
            this.cursors.addAll(Arrays.asList(cursors));
            mCursor = cursors[0];
        }

        // Reset the cursor position when any of the cursors changes.
        for (Cursor cursor : this.cursors) {

            if(cursor == null) continue;

            cursor.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mPos = -1;
                }

                @Override
                public void onInvalidated() {
                    mPos = -1;
                }
            });
        }
    }

    protected Cursor getCurrentCursor() {
        if (mCursor == null && !cursors.isEmpty()) {
            mCursor = cursors.get(0);
        }
        return mCursor;
    }

    /**
     * Adds a new Cursor to the list of Cursors within this merged Cursor, unless its first
     * oid matches the first oid of the first Cursor already in the list.
     * @param cursor new cursor to be added
     * @return true if the ArrayList accepted the new Cursor
     */
    public boolean add(Cursor cursor) {
        if (!isFirstOidSame(cursor)) {
            return cursors.add(cursor);
        }

        return false;
    }

    private boolean isFirstOidSame(Cursor newCursor) {
        boolean isSame = false;
        boolean listIsEmpty = cursors.isEmpty();

        if (!listIsEmpty && newCursor != null) {
            Cursor tmp = cursors.get(0);	// Attempt to get the first object in the list
            if (tmp.moveToFirst() && newCursor.moveToFirst()){

                int offset = -1;
                int offset2 = -1;
                int index = tmp.getColumnIndex("oid");
                if (index != -1) {
                    offset = index;
                } else {
                    index = tmp.getColumnIndex("tag_oid");
                    if (index != -1) {
                        offset = index;
                    }
                }
                index = newCursor.getColumnIndex("oid");
                if (index != -1) {
                    offset2 = index;
                } else {
                    index = newCursor.getColumnIndex("tag_oid");
                    if (index != -1) {
                        offset2 = index;
                    }
                }
                if (offset >= 0 && offset2 >= 0) {
                    String oid1 = tmp.getString(offset);
                    String oid2 = newCursor.getString(offset2);
                    newCursor.moveToPrevious();
                    tmp.moveToPrevious();
                    if (!TextUtils.isEmpty(oid1) && !TextUtils.isEmpty(oid2)) {
                        isSame = oid1.equals(oid2);
                    }
                }
            }
        }
        return isSame;
    }

    @Override public int getCount() {
        int count = 0;
        for (Cursor cursor : cursors) {

            if(cursor == null) continue;

            count += cursor.getCount();
        }
        return count;
    }

    @Override public boolean onMove(int oldPosition, int newPosition) {
        // Find the right cursor
        mCursor = null;
        int cursorStartPos = 0;
        int size = cursors.size();
        for (int i = 0; i < size; i++) {
            Cursor cursor = cursors.get(i);

            if(cursor == null) continue;

            if (newPosition < (cursorStartPos + cursor.getCount())) {
                mCursor = cursor;
                break;
            }

            cursorStartPos += cursor.getCount();
        }

        // Move it to the right position
        return mCursor != null && mCursor.moveToPosition(newPosition - cursorStartPos);
    }

    @Override
    public String getString(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getString(column);
    }

    @Override
    public short getShort(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getShort(column);
    }

    @Override
    public int getInt(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getInt(column);
    }

    @Override
    public long getLong(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getLong(column);
    }

    @Override
    public float getFloat(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().getDouble(column);
    }

    @Override
    public boolean isNull(int column) {
        if(getCurrentCursor() == null) throw new InvalidParameterException("Cursor must exist");
        return getCurrentCursor().isNull(column);
    }

    @Override
    public byte[] getBlob(int column) {
        if(getCurrentCursor() != null) {
            return getCurrentCursor().getBlob(column);
        }

        return null;
    }

    @Override public String[] getColumnNames() {
        if(getCurrentCursor() != null) {
            return getCurrentCursor().getColumnNames();
        }

        return new String[] { };
    }

    @Override public void deactivate() {
        for (Cursor cursor : cursors)
        {
            if(cursor == null) continue;

            cursor.deactivate();
        }
    }

    @Override public void close() {
        for (Cursor cursor : cursors)
        {
            if(cursor == null) continue;

            cursor.close();
        }

        cursors.clear();
        mCursor = null;
    }

    @Override public boolean requery() {
        for (Cursor cursor : cursors)
        {
            if(cursor == null) continue;

            if (!cursor.requery()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        if (!registered) {
            registered = true;
            super.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (registered) {
            super.unregisterContentObserver(observer);
            registered = false;
        }
    }
}
