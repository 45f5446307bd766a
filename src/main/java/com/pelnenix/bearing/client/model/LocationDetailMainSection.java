/*
 * Holds the head of a location's detail page, built through Builder and passed between Android
 * components as a Parcelable. Builder hands the name, url, coordinates and both button flags to
 * the private constructor. The callback is set afterwards and is not written to the parcel, so a
 * copy rebuilt from a parcel has a null callback until it is set again. The bookmark and note
 * flags stay settable so the buttons can change state after the section is built.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;

/**
 * The head of a location's detail page: its name, its place on the map (and the map page's url), and the
 * state of its note and bookmark buttons.
 */
public class LocationDetailMainSection implements Parcelable {

    private String name;
    private String url;
    /**
     * Boxed, so they stay null when the builder was given no coordinates.
     */
    private Double latitude;
    private Double longitude;
    private boolean isBookmarked;
    private boolean hasNote;
    /**
     * Not parcelled; only the object it was set on holds it.
     */
    private BasicDetailMainCallback detailMainCallback;

    private LocationDetailMainSection(Builder builder) {
        name = builder.name;
        url = builder.url;
        latitude = builder.latitude;
        longitude = builder.longitude;
        isBookmarked = builder.isBookmarked;
        hasNote = builder.hasNote;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (name, url, latitude,
     * longitude, bookmark byte, note byte); changing one order without the other shifts every
     * later field.
     */
    protected LocationDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        url = parcel.readString();
        // A null written by writeValue reads back as null here, so a missing coordinate survives
        // the round trip.
        latitude = (Double) parcel.readValue(Double.class.getClassLoader());
        longitude = (Double) parcel.readValue(Double.class.getClassLoader());
        // Each flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        isBookmarked = parcel.readByte() != 0;
        hasNote = parcel.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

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
        parcel.writeString(url);
        // writeValue rather than writeDouble, because the coordinates may be null.
        parcel.writeValue(latitude);
        parcel.writeValue(longitude);
        parcel.writeByte((byte) (isBookmarked ? 1 : 0));
        parcel.writeByte((byte) (hasNote ? 1 : 0));
    }

    /**
     * Builder pattern class for LocationDetailMainSection objects
     */
    public static class Builder {

        private String name;
        private String url;
        private Double latitude;
        private Double longitude;
        private boolean isBookmarked;
        private boolean hasNote;

        /**
         * Fields never set keep their defaults: null for the strings and coordinates, false for
         * the flags.
         */
        public LocationDetailMainSection build() {
            return new LocationDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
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
     * Parcelable requires this static CREATOR to rebuild the section through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<LocationDetailMainSection> CREATOR = new Parcelable.Creator<LocationDetailMainSection>() {
        @Override
        public LocationDetailMainSection createFromParcel(Parcel parcel) {
            return new LocationDetailMainSection(parcel);
        }

        @Override
        public LocationDetailMainSection[] newArray(int size) {
            return new LocationDetailMainSection[size];
        }
    };
}
