/*
 * Models an event attendee row in the attendees table, adding attendee columns such as ident,
 * messaging id, generation and visibility to the contact fields of its parent. Rows are built from
 * server JSON by parseAttendee, which fills a caller-supplied ContentValues, loads it into the
 * attendee and then computes a sort_index string from the current sort order setting. Two nested
 * enums read event settings: one picks first-last or last-first display order, and the other picks
 * which columns make up the sort index and reports whether the chosen order differs from the last
 * one recorded. Other helpers fetch attendees by ident, compare generations with the stored copy,
 * and build display names that fall back to localized text when the attendee is hidden.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.FullName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@DatabaseTable(tableName = "attendees")
public class Attendee extends ContactablePerson implements Parcelable {

    private static final String TAG = Attendee.class.getSimpleName();

    /**
     * Column names in a fixed order, covering identity, name, organization, avatar, and web and
     * social links.
     */
    public static final String[] COLUMNS = new String[]{
            "oid",
            "messaging_id",
            "ident",
            "first_name",
            "last_name",
            "suffix",
            "job_title",
            "organization_oid",
            "organization_name",
            "state",
            "avatar_url",
            "updated_at",
            "website",
            "website_2",
            "facebook_url",
            "twitter_url",
            "linkedin_url",
    };

    public Attendee() {
        super();
    }

    /**
     * Rebuilds an attendee from a Parcel; CREATOR below routes unparceling here.
     */
    public Attendee(Parcel source) {
        super(source);
    }

    /**
     * Builds an attendee directly from stored column values through initialize.
     */
    public Attendee(ContentValues contentValues) {
        initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // Adds the attendee columns to the parent's ordered column map.
        LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
        propertyNamesAndTypes.put("visible_on_attendee_list", Boolean.class);
        propertyNamesAndTypes.put("sort_index", String.class);
        propertyNamesAndTypes.put("ident", String.class);
        propertyNamesAndTypes.put("contact_id", String.class);
        propertyNamesAndTypes.put("messaging_id", String.class);
        propertyNamesAndTypes.put("generation", String.class);
        propertyNamesAndTypes.put("is_confirmed", String.class);
        propertyNamesAndTypes.put("messaging_activated", String.class);
        return propertyNamesAndTypes;
    }

    @Override
    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName) {
        return propertyNamesAndTypes().get(propertyName);
    }

    public boolean isVisibleOnAttendeeList() {
        return getAsBoolean("visible_on_attendee_list");
    }

    public void setVisibleOnAttendeeList(boolean isVisible) {
        this.put("visible_on_attendee_list", isVisible);
    }

    public String getSortIndex() {
        return getAsString("sort_index");
    }

    public void setSortIndex(String value) {
        this.put("sort_index", value);
    }

    public String getIdent() {
        return getAsString("ident");
    }

    public void setIdent(String value) {
        put("ident", value);
    }

    public String getContactId() {
        return getAsString("contact_id");
    }

    public void setContactId(String contactId) {
        this.put("contact_id", contactId);
    }

    public String getMessagingId() {
        return getAsString("messaging_id");
    }

    public void setMessagingId(String messagingId) {
        this.put("messaging_id", messagingId);
    }

    public int getGeneration() {
        return getAsInteger("generation");
    }

    public void setGeneration(int generation) {
        this.put("generation", generation);
    }

    public boolean isConfirmed() {
        return getAsBoolean("is_confirmed");
    }

    public void setIsConfirmed(boolean isConfirmed) {
        this.put("is_confirmed", isConfirmed);
    }

    public boolean getMessagingActivated() {
        return getAsBoolean("messaging_activated");
    }

    public void setMessagingActivated(boolean messagingActivated) {
        this.put("messaging_activated", messagingActivated);
    }

    /**
     * sort_key comes from the server JSON in parseAttendee, while sort_index is computed locally
     * by generateSortIndex.
     */
    public String getSortKey() {
        return getAsString("sort_key");
    }

    public void setSortKey(String sortKey) {
        put("sort_key", sortKey);
    }

    /**
     * @return the attendees with the given idents (those no longer in the event's attendees are left out)
     */
    public static List<Attendee> getAttendees(List<String> idents) {
        // Null or empty input returns an empty list without querying.
        if (idents == null || idents.isEmpty()) {
            return new ArrayList<>();
        }
        // One "?" per ident, so three idents give "ident in (?,?,?)", with the idents bound in
        // list order.
        String placeholders = TextUtils.join(",", Collections.nCopies(idents.size(), "?"));
        return findByCriteria(Attendee.class, String.format("%s in (%s)", "ident", placeholders), idents.toArray(new String[0]));
    }

    /**
     * Builds the attendee name in either first name, last name or
     * last name, first name order.
     *
     * @return The String version of the attendee name, according to
     * the AttendeeDisplayOrder.
     */
    public String getOrderedDisplayName(AttendeeDisplayOrder displayOrder) {
        FullName orderedFullName;

        String firstName = getFirstName();
        String lastName = getLastName();
        String suffix = getSuffix();

        // lnfn passes an extra format code to FullName; fnln and any other constant use the
        // constructor without one.
        switch (displayOrder) {
            case lnfn:
                orderedFullName = new FullName(firstName, lastName, null, suffix, 201);
                break;
            case fnln:
            default:
                orderedFullName = new FullName(firstName, lastName, null, suffix);
                break;
        }

        return orderedFullName.toString();
    }

    public String getInitials() {
        // Uses its own FullName format code and leaves out the suffix.
        FullName initials = new FullName(getFirstName(), getLastName(), null, 202);
        return initials.toString();
    }

    @Override
    public String toString() {
        StringBuilder toStr = new StringBuilder();
        toStr.append(" oid=").append(getOid());
        toStr.append(" firstName=").append(getFirstName());
        toStr.append(" lastName=").append(getLastName());

        return toStr.toString();
    }

    public boolean isMostRecent() {
        // Compares against the stored row with the same oid; with no stored row, this attendee
        // counts as the newest.
        Attendee candidate = Attendee.findFirstByOid(Attendee.class, this.getOid());
        boolean isMostRecent = true;
        if (candidate != null) {
            try {

                // Only a strictly higher generation counts as newer: stored 3 against this 4 gives
                // true, and stored 4 against 4 gives false. If reading a generation throws
                // NullPointerException, the result stays true.
                if (candidate.getGeneration() >= this.getGeneration()) {
                    isMostRecent = false;
                }
            } catch (NullPointerException npe) {
                // do nothing, default to true
            }
        }

        return isMostRecent;
    }

    public static Attendee parseAttendee(JSONObject rawAttendee, Attendee outAttendee, ContentValues attendeeValues) {
        // JSONObject.NULL.equals is also true for a Java null, so both a JSON null and a null
        // object return null and leave outAttendee and attendeeValues untouched.
        if (JSONObject.NULL.equals(rawAttendee)) {
            return null;
        }

        // The opt getters return "", 0 or false for missing keys, so every listed column is
        // written even when its key is absent from the JSON.
        attendeeValues.put("contact_id", rawAttendee.optString("contact_id"));
        attendeeValues.put("generation", rawAttendee.optInt("generation"));
        attendeeValues.put("ident", rawAttendee.optString("ident"));
        attendeeValues.put("is_confirmed", rawAttendee.optBoolean("is_confirmed"));
        attendeeValues.put("is_public", rawAttendee.optBoolean("is_public"));
        attendeeValues.put("messaging_activated", rawAttendee.optBoolean("messaging_activated"));
        attendeeValues.put("messaging_id", rawAttendee.optString("messaging_id"));
        attendeeValues.put("oid", rawAttendee.optString("oid"));
        // The JSON key "visible" feeds the visible_on_attendee_list column.
        attendeeValues.put("visible_on_attendee_list", rawAttendee.optBoolean("visible"));
        attendeeValues.put("sort_key", rawAttendee.optString("sort_key"));
        // Name, organization and other public fields come from the nested profile object.
        savePublicAttributesContentValues(attendeeValues, rawAttendee.optJSONObject("profile"));
        outAttendee.setContentValues(attendeeValues);
        // The sort index is computed only after the values are loaded, because it reads the name
        // and organization columns from them.
        outAttendee.generateSortIndex(AttendeeSortOrder.get());

        return outAttendee;
    }

    /**
     * Joins the primary, secondary and tertiary columns with single spaces, skips empty later
     * parts, and stores the result as sort_index. For COMPANY, with organization "Delta", last
     * name "Ng" and first name "Al", the index is "Delta Ng Al". With no organization, the
     * left-to-right mark takes the first place, followed by " Ng Al".
     */
    public String generateSortIndex(AttendeeSortOrder sortPreference) {
        StringBuilder sortIndex = new StringBuilder();

        String primarySort = getAsString(sortPreference.getPrimarySort());
        String secondarySort = getAsString(sortPreference.getSecondarySort());
        String tertiarySort = getAsString(sortPreference.getTertiarySort());

        // A left-to-right mark stands in for an empty primary sort value
        sortIndex.append(TextUtils.isEmpty(primarySort) ? '\u200E' : primarySort);

        if (!TextUtils.isEmpty(secondarySort)) {
            sortIndex.append(" ");
            sortIndex.append(secondarySort);
        }

        if (!TextUtils.isEmpty(tertiarySort)) {
            sortIndex.append(" ");
            sortIndex.append(tertiarySort);
        }

        this.setSortIndex(sortIndex.toString());

        return sortIndex.toString();
    }

    public enum AttendeeDisplayOrder {
        fnln("fnln"),
        lnfn("lnfn");

        private static final String TAG = AttendeeDisplayOrder.class.getSimpleName();
        private String value;

        AttendeeDisplayOrder(String value) {
            this.value = value;
        }

        /**
         * Reads the attendeeDisplay event setting, where empty or missing means fnln. The stored
         * text must match a constant name exactly, such as "lnfn", or valueOf throws
         * IllegalArgumentException.
         */
        public static AttendeeDisplayOrder get() {
            String settingValue = EventSetting.settingValueForName("attendeeDisplay");
            if (TextUtils.isEmpty(settingValue)) {
                return fnln;
            } else {
                return AttendeeDisplayOrder.valueOf(settingValue);
            }
        }
    }

    public enum AttendeeSortOrder {
        // FIELD(value, primarySort, secondarySort [, tertiarySort] ),
        LNAME("lname", "last_name", "first_name"),
        FNAME("fname", "first_name", "last_name"),
        STATE("state", "state", "last_name", "first_name"),
        COMPANY("company", "organization_name", "last_name", "first_name"),
        ;

        /**
         * Holds the last result of hasChanged(); it is static, so all constants share it.
         */
        private static AtomicBoolean hasChanged = new AtomicBoolean(false);
        /**
         * Set by allowHasChanged, and reset to false at the start of every hasChanged() call.
         */
        private static boolean allowHasChanged = false;
        private String primarySort;
        private String secondarySort;
        private String tertiarySort;
        private String value;;

        /**
         * Two-column orders such as LNAME and FNAME leave tertiarySort null.
         */
        AttendeeSortOrder(String value, String primarySort, String secondarySort) {
            this.value = value;
            this.primarySort = primarySort;
            this.secondarySort = secondarySort;
        }

        AttendeeSortOrder(String value, String primarySort, String secondarySort, String tertiarySort) {
            this.value = value;
            this.primarySort = primarySort;
            this.secondarySort = secondarySort;
            this.tertiarySort = tertiarySort;
        }

        public String getPrimarySort() {
            return primarySort;
        }

        public String getSecondarySort() {
            return secondarySort;
        }

        public String getTertiarySort() {
            return tertiarySort;
        }

        /**
         * Reads attendeeOrder and upper-cases it, so "lname" selects LNAME. Empty or missing
         * selects FNAME, and an unknown name makes valueOf throw IllegalArgumentException.
         */
        public static AttendeeSortOrder get() {
            String settingValue = EventSetting.settingValueForName("attendeeOrder");
            if (TextUtils.isEmpty(settingValue)) {
                return FNAME;
            } else {
                return AttendeeSortOrder.valueOf(settingValue.toUpperCase());
            }
        }

        public static boolean hasChanged() {
            AttendeeSortOrder.allowHasChanged(false);
            String lastSortMethod = EventSetting.settingValueForName("last_attendee_sort_method");
            String newSortMethod =  EventSetting.settingValueForName("attendeeOrder");
            // Both settings missing counts as unchanged. Otherwise a missing last value counts as
            // changed, and so do differing values: last "lname" with new "fname" gives true, while
            // equal values give false.
            if (null == lastSortMethod && null == newSortMethod) {
                AttendeeSortOrder.hasChanged.set(false);
            } else {
                AttendeeSortOrder.hasChanged.set(null == lastSortMethod || !(lastSortMethod.equals(newSortMethod)));
            }
            return AttendeeSortOrder.hasChanged.get();
        }

        public static void allowHasChanged(boolean allowHasChanged) {
            AttendeeSortOrder.allowHasChanged = allowHasChanged;
        }
    }

    public String getUserFriendlyReadableName(int format) {
        boolean isVisible = this.isVisibleOnAttendeeList();

        // Visible attendees get their formatted name. Hidden ones get the hidden-name string when
        // they have an oid, and the unavailable string otherwise.
        if (isVisible) {
            FullName name = new FullName(getFirstName(), getLastName(), null,
                    getSuffix(), format);

            return name.toString();
        } else if (!TextUtils.isEmpty(getOid())) {
            return ApplicationDelegate.getContext().getString(R.string.attendee_name_hidden);
        } else {
            return ApplicationDelegate.getContext().getString(R.string.attendee_name_unavailable);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory that Android uses to recreate attendees and attendee arrays from a
     * Parcel.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        public Attendee createFromParcel(Parcel source) {
            return new Attendee(source);
        }

        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    @Override
    public String getSocialDataEntityOid() {
        // Social data for an attendee is keyed by its oid together with the attendees table name.
        return getOid();
    }

    @Override
    public String getSocialDataEntityTableName() {
        return "attendees";
    }
}
