/*
 * Holds the values shown in the main section of a person's detail view: name, initials, job title,
 * company, image URL, a warning text resource, a contact button state and flags for the note,
 * messaging, meeting and attendee-list elements. It also carries those values across Android
 * Parcel boundaries. An instance is made either by the nested Builder, whose fields are copied
 * once in the private constructor, or from a Parcel through CREATOR. The callback is attached
 * separately with setCallback and is never written to the parcel, so a restored copy has a null
 * callback until it is set again. A few flags and the contact button state can still be changed
 * after construction through setters.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonDetailMainCallback;

public class ContactablePersonDetailMainSection implements Parcelable {

    private String name;
    private String initials;
    private String jobTitle;
    private String company;
    private String imageUrl;
    private boolean fillNoteButton;
    private boolean addMessagingIcon;
    private boolean fillMessagingIcon;
    private boolean addMeetingIcon;
    private boolean isVisibleOnAttendeeList;
    private int warningTextRes;
    private int contactButtonState;
    /**
     * Held only as a reference and left out of both the builder and the parcel, so it is null
     * after build or after unparceling until setCallback is called.
     */
    private ContactablePersonDetailMainCallback callback;

    /**
     * Copies the builder's current values once, so changing the builder afterwards does not affect
     * this instance; the callback is not copied and starts null.
     */
    private ContactablePersonDetailMainSection(Builder builder) {
        name = builder.name;
        initials = builder.initials;
        jobTitle = builder.jobTitle;
        company = builder.company;
        imageUrl = builder.imageUrl;
        warningTextRes = builder.warningTextRes;
        fillNoteButton = builder.fillNoteButton;
        addMessagingIcon = builder.addMessagingIcon;
        fillMessagingIcon = builder.fillMessagingIcon;
        contactButtonState = builder.contactButtonState;
        addMeetingIcon = builder.addMeetingIcon;
        isVisibleOnAttendeeList = builder.isVisibleOnAttendeeList;
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, the warning int, three flag
     * bytes, the contact button state int, then two more flag bytes. Reordering one method without
     * the other shifts every later value; any nonzero byte decodes as true.
     */
    public ContactablePersonDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        initials = parcel.readString();
        jobTitle = parcel.readString();
        company = parcel.readString();
        imageUrl = parcel.readString();
        warningTextRes = parcel.readInt();
        fillNoteButton = parcel.readByte() != 0;
        addMessagingIcon = parcel.readByte() != 0;
        fillMessagingIcon = parcel.readByte() != 0;
        contactButtonState = parcel.readInt();
        addMeetingIcon = parcel.readByte() != 0;
        isVisibleOnAttendeeList = parcel.readByte() != 0;
    }

    public void setCallback(ContactablePersonDetailMainCallback callback) {
        this.callback = callback;
    }

    public ContactablePersonDetailMainCallback getCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompany() {
        return company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWarningTextRes() { return warningTextRes; }

    public void setFillNoteButton(boolean fillNoteButton) {
        this.fillNoteButton = fillNoteButton;
    }

    public boolean shouldFillNoteButton() {
        return fillNoteButton;
    }

    public boolean isVisibleOnAttendeeList() { return isVisibleOnAttendeeList; }

    public boolean shouldAddMessagingIcon() {
        return addMessagingIcon;
    }

    public void setFillMessagingIcon(boolean fillMessagingIcon) {
        this.fillMessagingIcon = fillMessagingIcon;
    }

    public boolean shouldFillMessagingIcon() {
        return fillMessagingIcon;
    }

    public int getContactButtonState() {
        return contactButtonState;
    }

    public void setContactButtonState(int contactButtonState) {
        this.contactButtonState = contactButtonState;
    }

    public boolean shouldAddMeetingIcon() {
        return addMeetingIcon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the flattened contents hold only strings, ints and bytes, with no
        // special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is unused, and booleans are written as 1 or 0 bytes to match the
        // nonzero test used when reading.
        parcel.writeString(name);
        parcel.writeString(initials);
        parcel.writeString(jobTitle);
        parcel.writeString(company);
        parcel.writeString(imageUrl);
        parcel.writeInt(warningTextRes);
        parcel.writeByte((byte) (fillNoteButton ? 1 : 0));
        parcel.writeByte((byte) (addMessagingIcon ? 1 : 0));
        parcel.writeByte((byte) (fillMessagingIcon ? 1 : 0));
        parcel.writeInt(contactButtonState);
        parcel.writeByte((byte) (addMeetingIcon ? 1 : 0));
        parcel.writeByte((byte) (isVisibleOnAttendeeList ? 1 : 0));
    }

    /**
     * Builder pattern class for ContactablePersonDetailMainSection objects
     */
    public static class Builder {

        private String name;
        private String initials;
        private String jobTitle;
        private String company;
        private String imageUrl;
        /**
         * A value whose builder method is never called stays at null, false or 0 and passes
         * through build unchanged; for example, skipping warnintTextRes leaves getWarningTextRes()
         * returning 0.
         */
        private boolean fillNoteButton;
        private boolean addMessagingIcon;
        /**
         * No builder method sets this field, so it is false at build time and can only be changed
         * afterwards through setFillMessagingIcon.
         */
        private boolean fillMessagingIcon;
        private boolean addMeetingIcon;
        private boolean isVisibleOnAttendeeList;
        private int warningTextRes;
        private int contactButtonState;

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several instances.
         */
        public ContactablePersonDetailMainSection build() {
            return new ContactablePersonDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder initials(String initials) {
            this.initials = initials;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder company(String company) {
            this.company = company;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder warnintTextRes(int warningTextRes) {
            this.warningTextRes = warningTextRes;
            return this;
        }

        public Builder fillNoteButton(boolean fillNoteButton) {
            this.fillNoteButton = fillNoteButton;
            return this;
        }

        public Builder addMessagingIcon(boolean addMessagingIcon) {
            this.addMessagingIcon = addMessagingIcon;
            return this;
        }

        public Builder setVisibleOnAttendeeList(boolean isVisibleOnAttendeeList) {
            this.isVisibleOnAttendeeList = isVisibleOnAttendeeList;
            return this;
        }

        public Builder contactButtonState(int state) {
            contactButtonState = state;
            return this;
        }

        public Builder addMeetingIcon(boolean addMeetingIcon) {
            this.addMeetingIcon = addMeetingIcon;
            return this;
        }
    }

    /**
     * Android looks up this static field by name when unparceling; createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the given size whose slots are all
     * null.
     */
    public static final Parcelable.Creator<ContactablePersonDetailMainSection> CREATOR = new Parcelable.Creator<ContactablePersonDetailMainSection>() {
        @Override
        public ContactablePersonDetailMainSection createFromParcel(Parcel parcel) {
            return new ContactablePersonDetailMainSection(parcel);
        }

        @Override
        public ContactablePersonDetailMainSection[] newArray(int i) {
            return new ContactablePersonDetailMainSection[i];
        }
    };
}
