/*
 * Carries one custom field to a detail page. It is built once through its Builder, then read
 * through getters and passed between Android components as a Parcelable. There are no setters, so
 * a built instance keeps its values. The Parcel constructor and writeToParcel read and write the
 * three strings in the same order (title, text, stringType); if that order changes, values land in
 * the wrong fields.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A custom field of a profile shown on its detail page: its label, its value and the name of the
 * section it belongs to ("introductory", "bio", "additional").
 */
public class DetailCustomFieldModel implements Parcelable {

    private String title;
    private String text;
    private String stringType;

    /**
     * Copies the builder's fields; any field not set on the builder stays null.
     */
    private DetailCustomFieldModel(Builder builder) {
        title = builder.title;
        text = builder.text;
        stringType = builder.stringType;
    }

    protected DetailCustomFieldModel(Parcel parcel) {
        title = parcel.readString();
        text = parcel.readString();
        stringType = parcel.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getStringType() {
        return stringType;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(stringType);
    }

    /**
     * Builder pattern class for DetailCustomFieldModel objects
     */
    public static class Builder {

        private String title;
        private String text;
        private String stringType;

        public DetailCustomFieldModel build() {
            return new DetailCustomFieldModel(this);
        }

        /**
         * Each setter returns the builder so calls can chain, for example new
         * Builder().title(t).text(x).build().
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder stringType(String stringType) {
            this.stringType = stringType;
            return this;
        }
    }

    /**
     * Android uses this to recreate instances from a Parcel; it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<DetailCustomFieldModel> CREATOR = new Parcelable.Creator<DetailCustomFieldModel>() {
        @Override
        public DetailCustomFieldModel createFromParcel(Parcel parcel) {
            return new DetailCustomFieldModel(parcel);
        }

        @Override
        public DetailCustomFieldModel[] newArray(int size) {
            return new DetailCustomFieldModel[size];
        }
    };
}
