/*
 * One field row of a travel document, built only through its Builder so each row sets just the
 * parts its type uses.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.viewmodel;

import java.util.Calendar;

/**
 * A field of a travel data entry: its title and either a date (type 0), a time (type 1) or a text (type 2)
 */
public class TravelDataViewItem {

    private final int itemType;
    private final int titleStringRes;
    private final String content;
    private final Calendar calendar;

    /**
     * Copies the builder's values; the Calendar object itself is shared with the builder, not
     * copied.
     */
    private TravelDataViewItem(Builder builder) {
        this.itemType = builder.itemType;
        this.titleStringRes = builder.titleStringRes;
        this.content = builder.content;
        this.calendar = builder.calendar;
    }

    public int getItemType() {
        return itemType;
    }

    public int getTitleStringRes() {
        return titleStringRes;
    }

    public String getContent() {
        return content;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Setters return the builder for chaining. Any value left unset stays 0 or null, so a text row
     * has a null calendar and a date row has null content.
     */
    public static class Builder {
        private int itemType;
        private int titleStringRes;
        private String content;
        private Calendar calendar;

        public Builder itemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder titleStringRes(int titleStringRes) {
            this.titleStringRes = titleStringRes;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder calendar(Calendar calendar) {
            this.calendar = calendar;
            return this;
        }

        /**
         * Each call makes a new item, so later builder changes leave items already built
         * unchanged.
         */
        public TravelDataViewItem build() {
            return new TravelDataViewItem(this);
        }
    }
}
