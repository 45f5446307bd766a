/*
 * Holds one appointment schedule item with its requesters and attendees and carries it between
 * Android components as a Parcelable. An instance comes either from Builder, which copies the
 * builder's fields and lists, or from the Parcel constructor, which reads fields in the exact
 * order writeToParcel writes them. Both paths then find the current user's attendee once and cache
 * it in self. The state lives in an ObservableField so bound views follow its changes. The static
 * status-hint method turns a user's list position, requester role, editability and invite state
 * into a small integer code for the status indicator.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An appointment schedule item together with its requesters and attendees.
 */
public class Appointment implements Parcelable {

    private String             oid;
    private String             name;
    private String             location;
    private String             description;
    private String             note;
    private boolean             isEditable;
    private boolean             isMandatory;
    private Date               appointmentStartDateTime;
    private Date               appointmentEndDateTime;
    /**
     * Public so data binding can watch it, and set() notifies observers. It holds null when the
     * builder got no state or the parcel carried an empty state string.
     */
    public  ObservableField<ScheduleItemInvitee.State>
            appointmentState           = new ObservableField<>();
    private String appointmentType;
    /**
     * Both lists start empty and are never reassigned, so they are never null. The constructors
     * only fill them.
     */
    private List<AppointmentAttendee>   requesters = new ArrayList<>();
    private List<AppointmentAttendee>   attendees = new ArrayList<>();
    /**
     * Set only by assignSelf during construction. It stays null when no entry in either list
     * reports isSelf.
     */
    private AppointmentAttendee         self; // the attendee that is the current user's profile

    /**
     * Reads values in the same order writeToParcel writes them: six strings, two flag bytes, two
     * serialized dates, the state string, then the requester and attendee lists. Changing either
     * side without the other misaligns every later read.
     */
    public Appointment(Parcel in) {
        this.oid = in.readString();
        this.name = in.readString();
        this.location = in.readString();
        this.description = in.readString();
        this.note = in.readString();
        this.appointmentType = in.readString();
        this.isEditable = in.readByte() != 0;
        this.isMandatory = in.readByte() != 0;
        this.appointmentStartDateTime = (Date) in.readSerializable();
        this.appointmentEndDateTime   = (Date) in.readSerializable();

        // appointment state
        String stateStr = in.readString();
        // An empty string is the marker writeToParcel uses for a null state, so the field is left
        // unset rather than passed to State.from.
        if (!TextUtils.isEmpty(stateStr))
            this.appointmentState.set(ScheduleItemInvitee.State.from(stateStr));

        // requesters, attendees
        in.readTypedList(requesters, AppointmentAttendee.CREATOR);
        in.readTypedList(attendees, AppointmentAttendee.CREATOR);

        // Must run after both lists are filled, since it searches them.
        assignSelf();
    }

    /**
     * Builder lists are copied into this object's own lists with addAll, so later edits to the
     * builder's lists do not reach the appointment. A null list leaves the matching list empty.
     */
    private Appointment(Builder builder) {
        this.oid = builder.oid;
        this.name = builder.name;
        this.location = builder.location;
        this.description = builder.description;
        this.note = builder.note;
        this.appointmentType = builder.appointmentType;
        this.appointmentStartDateTime = builder.appointmentStartDateTime;
        this.appointmentEndDateTime = builder.appointmentEndDateTime;
        this.isEditable = builder.isEditable;
        this.isMandatory = builder.isMandatory;
        this.appointmentState.set(builder.appointmentState);
        if (builder.requesters != null)
            this.requesters.addAll(builder.requesters);
        if (builder.attendees != null)
            this.attendees.addAll(builder.attendees);

        assignSelf();
    }

    /**
     * Find self in a list of attendees.
     */
    private AppointmentAttendee findSelfIn(List<AppointmentAttendee> attendees) {

        // Returns the first entry whose isSelf is true. It returns null for an empty list or when
        // nothing matches.
        for (AppointmentAttendee attendee : attendees)
            if (attendee.isSelf()) {
                return attendee;
            }

        return null;
    }

    /**
     * Assigns self, the current user's attendee object, if its available.
     */
    private void assignSelf() {
        // first try to find self in the attendees
        this.self = findSelfIn(attendees);

        // self could also be amongst the requesters
        if (self == null)
            this.self = findSelfIn(requesters);
    }

    /**
     * Returns whether or not self is amongst the requesters.
     * @return TRUE if self is a requester, FALSE otherwise.
     */
    public boolean isSelfRequester() {
        // Scans requesters on every call instead of using self. It stays true even when self was
        // taken from the attendees list because the user appears in both.
        return findSelfIn(requesters) != null;
    }

    /**
     * The write order here must stay the read order of the Parcel constructor. A null state is
     * written as an empty string so the reader always finds a string at that position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.oid);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.note);
        dest.writeString(this.appointmentType);
        dest.writeByte(isEditable ? (byte) 1 : (byte) 0);
        dest.writeByte(isMandatory ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.appointmentStartDateTime);
        dest.writeSerializable(this.appointmentEndDateTime);

        // appointment state
        if (this.appointmentState.get() != null)
            dest.writeString(this.appointmentState.get().value());
        else dest.writeString("");

        // requesters and attendees
        dest.writeTypedList(requesters);
        dest.writeTypedList(attendees);
    }

    /**
     * Lets the platform rebuild an Appointment from a parcel through the Parcel constructor.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };




    //----------------------------------------------------------------------------------------------
    //
    // Getters
    //
    //----------------------------------------------------------------------------------------------

    public String getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public Date getAppointmentStartDateTime() {
        return appointmentStartDateTime;
    }

    public Date getAppointmentEndDateTime() {
        return appointmentEndDateTime;
    }

    /**
     * Returns the live list, not a copy. Adding or removing entries changes this appointment but
     * does not refresh getSelf, which was fixed at construction.
     */
    public List<AppointmentAttendee> getRequesters() {
        return requesters;
    }

    public List<AppointmentAttendee> getAttendees() {
        return attendees;
    }

    public AppointmentAttendee getSelf() {
        return self;
    }


    /**
     * @param userIndex     The current attendee object's index in the attendees array.
     * @param selfRequester Whether or not self is amongst the requesters.
     * @return The correct value for Appointment::appointmentStatusHint, which helps
     * us decide what to show in the status indicator.
     */
    public static int getAppointmentStatusHint
        (int userIndex, boolean selfRequester, boolean isEditable, ScheduleItemInvitee.State state) {

        // current user is requesting this appointment
        if (userIndex == 0 && selfRequester) {
            // Checks run in order and the first match wins. A requester at index 0 gives 2, any
            // other requester gives 1, a non-editable non-requester gets 3, 4 or 5 from the invite
            // state, and everything else gives 0. Example: index 3, not a requester, not editable,
            // DECLINED returns 5; the same call with isEditable true returns 0.
            return 2;
        }


        // also a requester
        if (selfRequester)
            return 1;

        // attendee is not editable - this is not a requester, so the status will have
        // to be set the one set by the invite
        if (!isEditable) {
            // state must be non-null here, since switching on a null enum throws
            // NullPointerException. Any state other than the three listed falls through to 0.
            switch (state) {
                case ACCEPTED:
                    return 4;
                case DECLINED:
                    return 5;
                case PENDING:
                    return 3;
            }
        }

        return 0;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    //----------------------------------------------------------------------------------------------
    //
    // Builder
    //
    //----------------------------------------------------------------------------------------------

    public static class Builder {

        private String             oid;
        private String             name;
        private String             location;
        private String             description;
        private String             note;
        boolean             isEditable;
        boolean             isMandatory;
        private Date               appointmentStartDateTime;
        private Date               appointmentEndDateTime;
        private ScheduleItemInvitee.State
                                   appointmentState;
        private String appointmentType;
        private List<AppointmentAttendee>   requesters;
        private List<AppointmentAttendee>   attendees;

        /**
         * oid is the only value required up front. Every other field stays null or false until set
         * through the chained methods below.
         */
        public Builder(String oid) {
            this.oid = oid;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder appointmentStartDateTime(Date dateAndtime) {
            this.appointmentStartDateTime = dateAndtime;
            return this;
        }

        public Builder appointmentEndDateTime(Date dateAndTime) {
            this.appointmentEndDateTime = dateAndTime;
            return this;
        }

        public Builder editable(boolean isEditable) {
            this.isEditable = isEditable;
            return this;
        }

        public Builder mandatory(boolean isMandatory) {
            this.isMandatory = isMandatory;
            return this;
        }


        public Builder appointmentState(ScheduleItemInvitee.State state) {
            this.appointmentState = state;
            return this;
        }

        /**
         * The list is kept by reference here and copied only when build() runs, so edits made
         * before build() still count.
         */
        public Builder appointmentRequesters(List<AppointmentAttendee> requesters) {
            this.requesters = requesters;
            return this;
        }

        public Builder appointmentAttendees(List<AppointmentAttendee> attendees) {
            this.attendees = attendees;
            return this;
        }

        public Builder appointmentType(String type) {
            this.appointmentType = type;
            return this;
        }

        /**
         * Each call makes a new Appointment with its own copies of the lists, so one builder can
         * produce several instances whose lists are independent.
         */
        public Appointment build() {
            return new Appointment(this);
        }
    }
}
