package com.pelnenix.bearing.client.util.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base Request class. All requests must inherit from this class.
 */
public abstract class Request implements Parcelable {

    /**
     * String used for LOG TAG.
     */
    public static final String TAG = Request.class.getName();

    /**
     * Boolean indicating whether or not a dialog (if any) has responded yet. (Used by a handler
     * display the user a dialog)
     */
    private boolean dialogResponded = false;
    /**
     * Integer indicating the dialog response the the user clicked on.
     */
    private int dialogResponse = 0;

    public Request() {
    }

    /**
     *
     * @return Returns true if a response has been received, false otherwise.
     */
    public boolean hasDialogResponded() {
        return dialogResponded;
    }

    /**
     * @return Returns the dialog response; if no dialog was shown or it
     *         hasn't responded yet, 0 will be returned.
     */
    public int getDialogResponse() {
        return dialogResponse;
    }

    /**
     * Clears previous response. 
     */
    public void clearDialogResponse() {
        this.dialogResponded = false;
        this.dialogResponse = 0;
    }

    /**
     * Will be called when the dialog responds.
     * @param response
     */
    public void setDialogResponse(int response) {
        dialogResponse = response;
        dialogResponded = true;
    }

    /**
     * Sets the fields of the new request to the fields of the parcel object provided.
     * The order of the read fields must match the order of write fields.
     * @param parcel Parcel object containing values for the request object.
     */
    protected void readFromParcel(Parcel parcel) {
        //The order of which the fields are written and read must match.
        dialogResponded = parcel.readByte() != 0;
        dialogResponse = parcel.readInt();
    }

    /**
     * Writes this object into a parcel object.
     * The order of the read fields must match the order of write fields.
     * @param parcel Parcel object to write into.
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        //The order of which the fields are written and read must match.
        parcel.writeByte((byte) (dialogResponded ? 1 : 0));
        parcel.writeInt(dialogResponse);
    }

    /**
     * Called when the request has completed successfully.
     */
    public abstract void onRequestSucceeded();

    /**
     * Called when the request has failed.
     */
    public abstract void onRequestFailed();

    public abstract void onRequestCancelled();

}
