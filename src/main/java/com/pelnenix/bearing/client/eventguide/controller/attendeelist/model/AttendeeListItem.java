/*
 * Immutable list row for one attendee, built through the nested Builder. The builder collects raw
 * name parts, job, organization, section header and avatar URL, plus a name display order. The
 * constructor copies those values and computes the ordered display name once from the builder's
 * current state, so setters called after build() do not affect items already built. Equality and
 * hashing cover all ten stored strings, which lets a list differ detect any visible change.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.util.FullName;

import java.util.Objects;

public class AttendeeListItem {

    private final String oid;
    private final String ident;
    private final String firstName;
    private final String lastName;
    /**
     * Has no getter but still feeds the ordered display name, equals and hashCode.
     */
    private final String suffix;
    /**
     * Computed once at construction from the builder's display order, not stored in the builder.
     */
    private final String orderedDisplayName;
    private final String jobTitle;
    private final String organization;
    private final String sectionHeader;
    private final String avatarUrl;

    public String getOid() {
        return oid;
    }

    public String getIdent() {
        return ident;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOrderedDisplayName() {
        return orderedDisplayName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getOrganization() {
        return organization;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getInitials() {
        // Formats first and last name with flag 202 and no suffix. The result is rebuilt on every
        // call rather than cached.
        return new FullName(getFirstName(), getLastName(), null, 202).toString();
    }

    private AttendeeListItem(Builder builder) {

        this.oid = builder.oid;
        this.ident = builder.ident;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.suffix = builder.suffix;

        // Must run after the name fields are available; the builder derives this value from its
        // own firstName, lastName, suffix and displayOrder.
        this.orderedDisplayName = builder.getOrderedDisplayName();

        this.jobTitle = builder.jobTitle;
        this.organization = builder.organization;
        this.sectionHeader = builder.sectionHeader;
        this.avatarUrl = builder.avatarUrl;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument fails instanceof and returns false. Subclass instances can pass this
        // check.
        if (!(other instanceof AttendeeListItem)) {
            return false;
        }

        AttendeeListItem otherItem = (AttendeeListItem) other;

        // TextUtils.equals treats two nulls as equal, so unset fields on both sides still match.
        return  TextUtils.equals(this.oid, otherItem.oid)  &&
                TextUtils.equals(this.ident, otherItem.ident) &&
                TextUtils.equals(this.firstName, otherItem.firstName) &&
                TextUtils.equals(this.lastName, otherItem.lastName) &&
                TextUtils.equals(this.suffix, otherItem.suffix) &&
                TextUtils.equals(this.orderedDisplayName, otherItem.orderedDisplayName) &&
                TextUtils.equals(this.jobTitle, otherItem.jobTitle) &&
                TextUtils.equals(this.organization, otherItem.organization) &&
                TextUtils.equals(this.sectionHeader, otherItem.sectionHeader) &&
                TextUtils.equals(this.avatarUrl, otherItem.avatarUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, keeping equal items on equal hashes; Objects.hash
        // accepts nulls.
        return Objects.hash(oid, ident, firstName, lastName, suffix, orderedDisplayName, jobTitle, organization, sectionHeader, avatarUrl);
    }

    public static class Builder {
        private String oid;
        private String ident;
        private String firstName;
        private String lastName;
        private String suffix;
        private String organization;
        private String jobTitle;
        private String sectionHeader;
        private String avatarUrl;

        /**
         * Defaults to fnln, so a builder that never calls nameDisplayOrder formats with flags 200.
         */
        private Attendee.AttendeeDisplayOrder displayOrder = Attendee.AttendeeDisplayOrder.fnln;

        public AttendeeListItem build() {
            return new AttendeeListItem(this);
        }

        public Builder oid(String oid) {
            this.oid = oid;
            return this;
        }

        public Builder ident(String ident) {
            this.ident = ident;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder organization(String organization) {
            this.organization = organization;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder sectionHeader(String sectionHeader) {
            this.sectionHeader = sectionHeader;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        /**
         * Passing null here makes getOrderedDisplayName throw NullPointerException at its switch.
         */
        public Builder nameDisplayOrder(Attendee.AttendeeDisplayOrder displayOrder) {
            this.displayOrder = displayOrder;
            return this;
        }

        public String getOrderedDisplayName() {

            // Only lnfn switches the flags to 201; fnln and any other constant keep 200.
            int formatFlags = 200;

            switch (displayOrder) {
                case lnfn:
                    formatFlags = 201;
                    break;
            }

            return new FullName(firstName, lastName, null, suffix, formatFlags).toString();
        }
    }
}
