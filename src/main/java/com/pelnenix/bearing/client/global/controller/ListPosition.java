package com.pelnenix.bearing.client.global.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

/**
 * This class holds the top and position of a list on screen
 *
 * This is used in two ways:
 *
 * 1) To track the scroll position mid lifespan of a ListFragment (see {@link #saveListPosition(ListFragment)}
 *
 * 2) To make the scroll position persistent across screen rotations, etc
 */
public class ListPosition implements Parcelable {
    private static final String TAG = ListPosition.class.getSimpleName();

    public static final Parcelable.Creator<ListPosition> CREATOR = new Parcelable.Creator<ListPosition>() {
        public ListPosition createFromParcel(Parcel in) {
            return new ListPosition(in);
        }

        public ListPosition[] newArray(int size) {
            return new ListPosition[size];
        }
    };

    private int scrollPosition;

    private int top;

    private boolean saved = false;

    public ListPosition() {}

    public ListPosition(@NonNull Parcel in) {
        this.scrollPosition = in.readInt();
        this.top = in.readInt();
        this.saved = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.scrollPosition);
        out.writeInt(this.top);
    }

    @Override
    public String toString() {
        return "ListPosition [top=" + top + ", scrollPosition=" + scrollPosition + ", saved=" + saved + "]";
    }

    /**
     * Save the current list position based on the ListFragment view
     * @param listFragment list fragment
     * @return true if successfully saved
     */
    public boolean saveListPosition(ListFragment listFragment) {
        if (listFragment == null || listFragment.getView() == null) {
            return false;
        }

        final ListView lv = listFragment.getListView();
        if (lv == null) {
            return false;
        }

        this.scrollPosition = lv.getFirstVisiblePosition();
        final View v = lv.getChildAt(0);
        this.top = (v == null) ? 0 : v.getTop();
        this.saved = true;
        return true;
    }

    /**
     * Sets the saved position into the listview
     * @param listFragment list fragment
     */
    public void restoreListPosition(ListFragment listFragment) {
        if (listFragment.getView() == null) {
            return;
        }

        final ListView lv = listFragment.getListView();
        if (lv == null) {
            return;
        }

        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelectionFromTop(scrollPosition, top);
            }
        });
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getTop() {
        return top;
    }
}
