package com.pelnenix.bearing.client.eventguide.controller.attendeelist.data;

import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AttendeeListSearchByCriteria {

    private String search = null;

    private List<String> whereConditions;
    private String[] whereValues;

    // The private profile fields must be checked against the attendee (a) and contact (c) profile.
    private static final String[] PRIVATE_FIELDS = {"city", "state", "website", "website_2", "facebook_url",
            "linkedin_url", "twitter_url"};

    public AttendeeListSearchByCriteria() {
        init(null);
    }

    public AttendeeListSearchByCriteria(String search) {
        init(search);
    }

    private void init(String searchString) {
        search = searchString;

        whereConditions = new ArrayList<String>();
    }

    /**
     * Returns a boolean indicating if a search is being executed.
     */
    public boolean isSearching() {
        return !TextUtils.isEmpty(search);
    }

    /**
     * Adds an OR field. The fields will be coalesced together.
     */
    public void addOrCoalescedFields(String[] fields) {

        if (fields.length < 1) {
            return;
        }
        else if (fields.length == 1) {
            addOrField(fields[0]);
            return;
        }

        StringBuilder sb = new StringBuilder();

        if (whereConditions.size() > 0) {
            sb.append(" OR ");
        }

        sb.append("coalesce(");

        for (int i = 0; i < fields.length; i++) {
            sb.append("coalesce(");
            sb.append("nullif(a.");
            sb.append(fields[i]);
            sb.append(",'')");
            sb.append(",'')");

            // There's one less space than there is fields as we put a space between them.
            if (i < fields.length - 1) {
                sb.append(" || ' ' || ");
            }
        }

        sb.append(",'')");

        whereConditions.add(sb.toString());
    }

    /**
     * Adds an OR field. Private fields are checked in both the c and the a table, all others in the a table.
     */
    public void addOrField(String fieldName) {
        addOrField(fieldName, true);
    }

    private void addOrField(String fieldName, boolean recurse) {

        StringBuilder sb = new StringBuilder();

        if (whereConditions.size() > 0) {
            sb.append(" OR ");
        }

        if (recurse && ArrayUtils.contains(PRIVATE_FIELDS, fieldName)) {
            sb.append("c." + fieldName);
            whereConditions.add(sb.toString());
            addOrField(fieldName, false);
        }
        else {
            sb.append("a." + fieldName);
            whereConditions.add(sb.toString());
        }
    }

    /**
     * Returns a WHERE LIKE clause for use in a prepared statement.
     */
    public String getLikeWhereClause() {
        StringBuilder sb = new StringBuilder();
        whereValues = new String[whereConditions.size()];

        if (!whereConditions.isEmpty()) {
            sb.append("(");

            for (int i = 0; i < whereConditions.size(); i++) {
                sb.append(whereConditions.get(i));
                sb.append(DatabaseQueryHelper.getBoundedLikeStatement());

                whereValues[i] = DatabaseQueryHelper.getBoundedLikeValue(search);
            }

            sb.append(") AND ");
        }

        sb.append(String.format("(%1$s = '1' or %1$s = 't' or %1$s = 'true')", "visible_on_attendee_list"));

        return sb.toString();
    }

    public String[] getLikeWhereValues() {
        return whereValues;
    }

}
