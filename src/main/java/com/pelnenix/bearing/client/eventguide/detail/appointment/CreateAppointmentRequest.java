/*
 * A parcelable Request that, once its handler chain lets it succeed, broadcasts a local
 * "com.pelnenix.appointment.create" intent carrying the navigation URL under "source". The URL
 * travels with the request through a Parcel, written after the base Request fields and read back
 * in the same order. Cancellation and failure do nothing.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.request.Request;

public class CreateAppointmentRequest extends Request {

    private String navigationUrl;

    public CreateAppointmentRequest(String navigationUrl) {
        this.navigationUrl = navigationUrl;
    }

    /**
     * Reads the base fields first and the URL second, mirroring writeToParcel(). Reordering either
     * side would read the wrong values.
     */
    public CreateAppointmentRequest(Parcel in) {
        super.readFromParcel(in);
        navigationUrl = in.readString();
    }

    @Override
    public void onRequestSucceeded() {
        final Intent eventIntent = new Intent("com.pelnenix.appointment.create");
        eventIntent.putExtra("source", navigationUrl);
        // LocalBroadcastManager delivers only to receivers registered with it in this app's
        // process. The application context is used because no screen context is held here.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(eventIntent);
    }

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(navigationUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild requests, one at a time through the
     * Parcel constructor or as arrays.
     */
    public static final Parcelable.Creator<CreateAppointmentRequest> CREATOR = new Parcelable.Creator<CreateAppointmentRequest>() {
        public CreateAppointmentRequest createFromParcel(Parcel source) {
            return new CreateAppointmentRequest(source);
        }

        public CreateAppointmentRequest[] newArray(int size) {
            return new CreateAppointmentRequest[size];
        }
    };
}
