package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.request.Request;

public abstract class RequestHandler implements Parcelable {

    protected RequestHandler successorRequest;

    public RequestHandler() {
    }

    public void setSuccessorRequest(RequestHandler requestHandler) {
        successorRequest = requestHandler;
    }

    /**
     * Sets the fields of the new request to the fields of the parcel object provided.
     * Order of read fields must match order of write fields.
     * @param parcel Parcel object containing values for the request object.
     */
    @SuppressWarnings("unchecked")
    protected void readFromParcel(Parcel parcel) {
        // The values in this method must be read in the same order that
        // they are written in writeToParcel.
        boolean hasSuccessorRequest = (parcel.readByte() == 0) ? false : true;

        if (hasSuccessorRequest) {
            // Create successor request by reading its class type
            Class<? extends RequestHandler> successorRequestClass = (Class<? extends RequestHandler>) parcel.readSerializable();
            successorRequest = parcel.readParcelable(successorRequestClass.getClassLoader());
        }
    }

    /**
     * Writes this object into a parcel object.
     * Order of write fields must match order of read fields.
     * @param parcel Parcel object to write into.
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The values in this method must be written in the same order that
        // they are read in readFromParcel.
        parcel.writeByte ((byte)(successorRequest == null ? 0 : 1));

        if (successorRequest != null) {
            parcel.writeSerializable(successorRequest.getClass());
            parcel.writeParcelable(successorRequest, flags);
        }
    }

    public abstract void executeRequest(Request request);

    /**
     * Passes the request on to the successor handler, or reports success
     * when there is no successor.
     */
    protected void runNextRequestHandler(Request request) {
        if (successorRequest != null) {
            if (request != null) {
                request.clearDialogResponse();
            }
            successorRequest.executeRequest(request);
        } else {
            request.onRequestSucceeded();
        }
    }
}
