/*
 * Holds one appointment participant's display data and invitation state. An instance is built
 * through the nested Builder or re-created from a Parcel. The name, title, avatar and detail url
 * do not change after construction. appointmentState is an observable field that the appointment
 * detail view model sets when the current user accepts or declines. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, with the state carried as its string
 * value.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.databinding.ObservableField;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

/**
 * A person taking part in an appointment (a requester or an invitee), with the state of their invitation
 */
public class AppointmentAttendee implements Parcelable {

    private String name;
    private String titleAndCompany;
    private String avatarUrl;
    private String detailUrl;
    private boolean isSelf;
    /**
     * Public and observable, so a change such as setState in the appointment detail view model
     * does for the self attendee reaches anything watching it; it stays null when the builder got
     * no state.
     */
    public ObservableField<ScheduleItemInvitee.State> appointmentState = new ObservableField<>();

    private AppointmentAttendee(Builder builder) {
        this.name = builder.name;
        this.titleAndCompany = builder.titleAndCompany;
        this.avatarUrl = builder.avatarUrl;
        this.detailUrl = builder.detailUrl;
        this.isSelf = builder.isSelf;
        this.appointmentState.set(builder.appointmentState);
    }

    protected AppointmentAttendee(Parcel in) {
        this.name = in.readString();
        this.titleAndCompany = in.readString();
        this.avatarUrl = in.readString();
        this.detailUrl = in.readString();
        this.isSelf = in.readByte() != 0;
        // The writer puts an empty string for a null state, so an empty string here leaves the
        // state null instead of passing it to State.from.
        String stateStr = in.readString();
        if (!TextUtils.isEmpty(stateStr))
            this.appointmentState.set(ScheduleItemInvitee.State.from(stateStr));
    }

    public String getName() {
        return name;
    }

    /**
     * @return the first letters of the first and last words of the name, shown when there is no avatar
     */
    public String getInitials() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Trimming and then splitting on runs of whitespace turns "alpha  beta gamma" into three
        // words, so the result is "AG"; a single word such as "alpha" gives just "A".
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        initials.append(words[0].charAt(0));
        if (words.length > 1) {
            initials.append(words[words.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase();
    }

    public String getTitleAndCompany() {
        return titleAndCompany;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * @return the nx url of the attendee's detail page, or null when it has none
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * @return whether this attendee is the current user
     */
    public boolean isSelf() {
        return isSelf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor, so adding or moving a
        // field means changing both places.
        dest.writeString(this.name);
        dest.writeString(this.titleAndCompany);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.detailUrl);
        dest.writeByte(isSelf ? (byte) 1 : (byte) 0);
        // A null state is written as an empty string because the reader always expects a string in
        // this slot.
        if (this.appointmentState.get() != null)
            dest.writeString(this.appointmentState.get().value());
        else dest.writeString("");
    }

    public static final Creator<AppointmentAttendee> CREATOR = new Creator<AppointmentAttendee>() {
        @Override
        public AppointmentAttendee createFromParcel(Parcel source) {
            return new AppointmentAttendee(source);
        }

        @Override
        public AppointmentAttendee[] newArray(int size) {
            return new AppointmentAttendee[size];
        }
    };

    /**
     * Every field starts as null or false, so an attendee built without calling a setter has no
     * name, is not self and has no state.
     */
    public static class Builder {
        private String name;
        private String titleAndCompany;
        private String avatarUrl;
        private String detailUrl;
        private boolean isSelf;
        private ScheduleItemInvitee.State appointmentState;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder titleAndCompany(String titleAndCompany) {
            this.titleAndCompany = titleAndCompany;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder detailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
            return this;
        }

        public Builder isSelf(boolean isSelf) {
            this.isSelf = isSelf;
            return this;
        }

        public Builder appointmentState(ScheduleItemInvitee.State appointmentState) {
            this.appointmentState = appointmentState;
            return this;
        }

        public AppointmentAttendee build() {
            return new AppointmentAttendee(this);
        }
    }
}
