package com.pelnenix.bearing.client.util.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.SessionRegistrationState;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionRegistrationTask;
import com.pelnenix.bearing.client.eventguide.schedule.service.SessionUnregistrationTask;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * The user's request to add a session to (or remove it from) My Schedule.
 * <p>
 * A reservation request (app feature "session_capacity") asks the server to reserve or give up a spot
 * ({@link SessionRegistrationTask} / {@link SessionUnregistrationTask}); a legacy request changes the local
 * schedule, which is then synced ({@link MyScheduleHandler}). When the request fails or is cancelled the
 * session keeps its place, which is broadcast so that the screens enable their schedule button again.
 */
public class SessionSchedulingRequest extends Request {

    private String eventOid;
    private String sessionOid;
    private boolean adding;
    private boolean reservation;
    private TrackedParameterContext actionContext;

    public SessionSchedulingRequest(String eventOid, String sessionOid, boolean adding, boolean reservation,
                                    TrackedParameterContext actionContext) {
        this.eventOid = eventOid;
        this.sessionOid = sessionOid;
        this.adding = adding;
        this.reservation = reservation;
        this.actionContext = actionContext;
    }

    protected SessionSchedulingRequest(Parcel in) {
        super.readFromParcel(in);
        eventOid = in.readString();
        sessionOid = in.readString();
        adding = in.readByte() != 0;
        reservation = in.readByte() != 0;
        actionContext = (TrackedParameterContext) in.readSerializable();
    }

    public String getEventOid() {
        return eventOid;
    }

    public String getSessionOid() {
        return sessionOid;
    }

    /**
     * @return true to add the session to the schedule, false to remove it
     */
    public boolean isAdding() {
        return adding;
    }

    public TrackedParameterContext getActionContext() {
        return actionContext;
    }

    @Override
    public void onRequestSucceeded() {
        if (reservation) {
            if (adding) {
                new SessionRegistrationTask(this).execute();
            } else {
                new SessionUnregistrationTask(this).execute();
            }
            return;
        }

        int errorCode;
        if (adding) {
            Session session = SyncObject.findFirstByOid(Session.class, sessionOid);
            errorCode = session == null ? 4 : MyScheduleHandler.addToSchedule(session);
        } else {
            errorCode = MyScheduleHandler.removeFromSchedule("activities", sessionOid);
        }
        if (errorCode != 0) {
            onRequestFailed();
        }
    }

    @Override
    public void onRequestFailed() {
        // the session stays where it was
        SessionRegistrationState.sendAddRemoveBroadcast(!adding, sessionOid);
    }

    @Override
    public void onRequestCancelled() {
        SessionRegistrationState.sendAddRemoveBroadcast(!adding, sessionOid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(eventOid);
        dest.writeString(sessionOid);
        dest.writeByte((byte) (adding ? 1 : 0));
        dest.writeByte((byte) (reservation ? 1 : 0));
        dest.writeSerializable(actionContext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SessionSchedulingRequest> CREATOR = new Parcelable.Creator<SessionSchedulingRequest>() {
        public SessionSchedulingRequest createFromParcel(Parcel source) {
            return new SessionSchedulingRequest(source);
        }

        public SessionSchedulingRequest[] newArray(int size) {
            return new SessionSchedulingRequest[size];
        }
    };
}
