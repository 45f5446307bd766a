package com.pelnenix.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns parcelables into bytes and back, to pass them where a parcelable class cannot be read
 * (pending intents handled by other processes).
 */
public final class ParcelableUtility {

    private ParcelableUtility() {
    }

    public static byte[] toByteArray(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @return the parcelable read from the bytes, or null for null bytes
     */
    public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
