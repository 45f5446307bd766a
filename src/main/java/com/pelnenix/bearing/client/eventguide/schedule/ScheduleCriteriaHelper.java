package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a schedule list (the event's activity tracks or the user's schedule) of the selected event:
 * its list uri, selection, selection arguments and sort order
 */
public class ScheduleCriteriaHelper {

    private final Uri listUri;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    private ScheduleCriteriaHelper(Uri listUri, String selection, String[] selectionArgs, String sortOrder) {
        this.listUri = listUri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * The items of the user's schedule: the user's own items (no invitee) and those the user is invited to.
     * Takes the user's ident as its one argument.
     */
    public static String getUserFilterCriteria() {
        return "invitee_ident IS NULL OR invitee_ident = ?";
    }

    public Uri getListUri() {
        return listUri;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public static class Builder {
        private String listName = "activity-tracks";
        private final List<String> clauses = new ArrayList<>();
        private final List<String> args = new ArrayList<>();

        public Builder listName(String listName) {
            this.listName = listName;
            return this;
        }

        /**
         * Leaves out the items whose invitation to the user is in the given state
         */
        public Builder ignoreState(ScheduleItemInvitee.State state) {
            return where("ifnull(my_invitation_state, '') != ?", state.value());
        }

        /**
         * Keeps only the items of the given user's schedule
         */
        public Builder onlyLoggedInUser(String userIdent) {
            return where("(" + getUserFilterCriteria() + ")", userIdent == null ? "" : userIdent);
        }

        public Builder startTimeBefore(String dateTime) {
            return where("start_datetime < ?", dateTime);
        }

        public Builder startTimeAfter(String dateTime) {
            return where("start_datetime > ?", dateTime);
        }

        public Builder endTimeBefore(String dateTime) {
            return where("end_datetime < ?", dateTime);
        }

        public Builder endTimeAfter(String dateTime) {
            return where("end_datetime > ?", dateTime);
        }

        private Builder where(String clause, String arg) {
            clauses.add(clause);
            args.add(arg);
            return this;
        }

        public ScheduleCriteriaHelper build() {
            Uri uri = EventContentProvider.buildListUri(Event.getSelectedEvent(), listName).build();
            String selection = clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses);
            String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
            return new ScheduleCriteriaHelper(uri, selection, selectionArgs, "start_datetime ASC, name COLLATE NOCASE ASC");
        }
    }
}
