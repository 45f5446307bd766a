/*
 * Holds the name, job title, organization and picture URL shown at the top of a person's detail
 * screen, plus bookmark and note flags that can change afterwards. Instances come from Builder,
 * which sets all six values, or from a Parcel written by writeToParcel in a fixed order. The
 * button callback is kept outside the parcel and set on its own.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * The head of a person's detail page: picture, name, job title and organization, and the state of its
 * note and bookmark buttons.
 */
public class PersonDetailMainSection implements Parcelable {

    private String name;
    private String jobTitle;
    private String organization;
    private String imageUrl;
    private boolean isBookmarked;
    private boolean hasNote;
    /**
     * Not written to the parcel: a copy read back has a null callback until it is set again.
     */
    private BasicDetailMainCallback detailMainCallback;

    /**
     * Copies all six builder values; the callback is not part of Builder.
     */
    private PersonDetailMainSection(Builder builder) {
        name = builder.name;
        jobTitle = builder.jobTitle;
        organization = builder.organization;
        imageUrl = builder.imageUrl;
        isBookmarked = builder.isBookmarked;
        hasNote = builder.hasNote;
    }

    /**
     * Reads four strings, then the bookmark and note bytes, in exactly writeToParcel's order.
     * Reordering one side only shifts every later field.
     */
    protected PersonDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        jobTitle = parcel.readString();
        organization = parcel.readString();
        imageUrl = parcel.readString();
        // Any non-zero byte is read as true.
        isBookmarked = parcel.readByte() != 0;
        hasNote = parcel.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getOrganization() {
        return organization;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    /**
     * Updates this object only; nothing is saved here.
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
        parcel.writeString(name);
        parcel.writeString(jobTitle);
        parcel.writeString(organization);
        parcel.writeString(imageUrl);
        // Each flag is written as one byte: 1 for true, 0 for false.
        parcel.writeByte((byte) (isBookmarked ? 1 : 0));
        parcel.writeByte((byte) (hasNote ? 1 : 0));
    }

    /**
     * Builder pattern class for PersonDetailMainSection objects
     */
    public static class Builder {

        private String name;
        private String jobTitle;
        private String organization;
        private String imageUrl;
        /**
         * Both flags default to false unless their builder methods are called; unset strings stay
         * null.
         */
        private boolean isBookmarked;
        private boolean hasNote;

        /**
         * Each call creates a new section from the builder's current values.
         */
        public PersonDetailMainSection build() {
            return new PersonDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder organization(String organization) {
            this.organization = organization;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder isBookmarked(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
            return this;
        }

        public Builder hasNote(boolean hasNote) {
            this.hasNote = hasNote;
            return this;
        }
    }

    /**
     * Android calls this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PersonDetailMainSection> CREATOR = new Parcelable.Creator<PersonDetailMainSection>() {
        @Override
        public PersonDetailMainSection createFromParcel(Parcel parcel) {
            return new PersonDetailMainSection(parcel);
        }

        @Override
        public PersonDetailMainSection[] newArray(int size) {
            return new PersonDetailMainSection[size];
        }
    };
}
