/*
 * Holds the image, name and description shown at the top of a page's detail screen. It is built
 * once through Builder, has no setters, and is written to and read from a Parcel in a fixed order.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The head of a page's detail page: its image, name and description.
 */
public class PageDetailMainSection implements Parcelable {

    private String name;
    private String imageUrl;
    private String description;

    /**
     * Copies all three builder fields; any left unset stay null.
     */
    private PageDetailMainSection(Builder builder) {
        name = builder.name;
        imageUrl = builder.imageUrl;
        description = builder.description;
    }

    /**
     * Reads in the same order writeToParcel writes: name, then image URL, then description.
     */
    protected PageDetailMainSection(Parcel parcel) {
        name = parcel.readString();
        imageUrl = parcel.readString();
        description = parcel.readString();
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Null strings are accepted by writeString and come back as null.
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(description);
    }

    /**
     * Builder pattern class for PageDetailMainSection objects
     */
    public static class Builder {

        private String name;
        private String imageUrl;
        private String description;

        /**
         * Each call returns a new section, so later builder calls don't change sections already
         * built.
         */
        public PageDetailMainSection build() {
            return new PageDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }
    }

    /**
     * Android's parcel code calls this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PageDetailMainSection> CREATOR = new Parcelable.Creator<PageDetailMainSection>() {
        @Override
        public PageDetailMainSection createFromParcel(Parcel parcel) {
            return new PageDetailMainSection(parcel);
        }

        @Override
        public PageDetailMainSection[] newArray(int size) {
            return new PageDetailMainSection[size];
        }
    };
}
