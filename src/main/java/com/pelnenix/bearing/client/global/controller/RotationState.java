package com.pelnenix.bearing.client.global.controller;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The orientation an activity was created in, kept across its recreation to tell whether the
 * screen was turned in between.
 */
public class RotationState implements Parcelable {

    private int orientation;
    private boolean rotated;

    public RotationState(Configuration configuration) {
        this.orientation = configuration.orientation;
    }

    protected RotationState(Parcel in) {
        orientation = in.readInt();
        rotated = in.readInt() != 0;
    }

    /**
     * The activity is created again from its saved state, now in the configuration given.
     */
    public void onCreateFromParcel(Configuration configuration) {
        rotated = configuration.orientation != orientation;
        orientation = configuration.orientation;
    }

    /**
     * @return true if the configuration is turned from the one the activity was created in before
     */
    public boolean hasRotated() {
        return rotated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeInt(rotated ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RotationState> CREATOR = new Creator<RotationState>() {
        @Override
        public RotationState createFromParcel(Parcel in) {
            return new RotationState(in);
        }

        @Override
        public RotationState[] newArray(int size) {
            return new RotationState[size];
        }
    };
}
