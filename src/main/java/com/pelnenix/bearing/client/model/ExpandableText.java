/*
 * Holds a long text and whether it is collapsed on a detail page. It starts collapsed, the state
 * changes through setIsCollapsed, and both values survive a Parcel round trip.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A long text of a detail page (description, bio) and whether it is shown collapsed to its first lines.
 */
public class ExpandableText implements Parcelable {

    private String text;
    /**
     * New instances start collapsed; only the Parcel constructor and setIsCollapsed change this.
     */
    private boolean isCollapsed = true;

    public ExpandableText(String text) {
        this.text = text;
    }

    protected ExpandableText(Parcel in) {
        text = in.readString();
        // The boolean travels as a byte, 1 for collapsed and 0 for expanded, to match
        // writeToParcel; any nonzero byte reads as collapsed.
        isCollapsed = in.readByte() != 0;
    }

    public String getText() {
        return text;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setIsCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeByte((byte) (isCollapsed ? 1 : 0));
    }

    public static final Parcelable.Creator<ExpandableText> CREATOR = new Parcelable.Creator<ExpandableText>() {
        @Override
        public ExpandableText createFromParcel(Parcel parcel) {
            return new ExpandableText(parcel);
        }

        @Override
        public ExpandableText[] newArray(int size) {
            return new ExpandableText[size];
        }
    };
}
