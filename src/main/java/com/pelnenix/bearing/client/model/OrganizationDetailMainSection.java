/*
 * Holds the values shown at the top of an organization's detail screen. It is built through
 * Builder, and afterwards only the bookmark flag, the note flag and the callback can change.
 * Fields are written to and read from a Parcel in one fixed order. The callback for the buttons is
 * set separately and is not part of the parcel.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * The head of an organization's detail page: logo, name and location (booth), and the state of its
 * note and bookmark buttons.
 */
public class OrganizationDetailMainSection implements Parcelable {

    private String name;
    private String imageUrl;
    private String locationName;
    private String locationOid;
    private boolean isBookmarked;
    private boolean hasNote;
    /**
     * Not parceled: an instance rebuilt from a Parcel has a null callback until
     * setDetailMainCallback is called again.
     */
    private BasicDetailMainCallback detailMainCallback;

    /**
     * Copies every builder field except hasNote, which starts false and is changed only through
     * setHasNote.
     */
    private OrganizationDetailMainSection(Builder builder) {
        name = builder.name;
        imageUrl = builder.imageUrl;
        locationName = builder.locationName;
        locationOid = builder.locationOid;
        isBookmarked = builder.isBookmarked;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, then the bookmark byte and
     * the note byte. Changing the order on one side only shifts every later field.
     */
    protected OrganizationDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        imageUrl = parcel.readString();
        locationName = parcel.readString();
        locationOid = parcel.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isBookmarked = parcel.readByte() != 0;
        hasNote = parcel.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationOid() {
        return locationOid;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    /**
     * Changes only this object; nothing is saved here.
     */
    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public BasicDetailMainCallback getDetailMainCallback() {
        return detailMainCallback;
    }

    public void setDetailMainCallback(BasicDetailMainCallback detailMainCallback) {
        this.detailMainCallback = detailMainCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Strings may be null: writeString accepts null and readString returns it.
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(locationName);
        parcel.writeString(locationOid);
        // Each boolean goes as one byte: 1 for true, 0 for false.
        parcel.writeByte((byte) (isBookmarked ? 1 : 0));
        parcel.writeByte((byte) (hasNote ? 1 : 0));
    }

    /**
     * Builder pattern class for OrganizationDetailMainSection objects
     */
    public static class Builder {

        private String name;
        private String imageUrl;
        private String locationName;
        private String locationOid;
        /**
         * Stays false unless isBookmarked is called; unset strings stay null.
         */
        private boolean isBookmarked;

        /**
         * Each call makes a new section from the builder's current values, so one builder can
         * produce several sections.
         */
        public OrganizationDetailMainSection build() {
            return new OrganizationDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder locationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public Builder locationOid(String locationOid) {
            this.locationOid = locationOid;
            return this;
        }

        public Builder isBookmarked(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
            return this;
        }
    }

    /**
     * Android calls this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<OrganizationDetailMainSection> CREATOR = new Parcelable.Creator<OrganizationDetailMainSection>() {
        @Override
        public OrganizationDetailMainSection createFromParcel(Parcel parcel) {
            return new OrganizationDetailMainSection(parcel);
        }

        @Override
        public OrganizationDetailMainSection[] newArray(int size) {
            return new OrganizationDetailMainSection[size];
        }
    };
}
