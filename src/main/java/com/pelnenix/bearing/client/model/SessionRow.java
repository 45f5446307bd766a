package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionRow implements Parcelable
{
    private String oid;
    private String name;
    private String presenterList;
    private Date startTime;
    private Date endTime;

    /**
     * Selects which query getSessions runs; for PRESENTING the oid argument is matched against
     * presenters.person_oid, so there it names a person rather than a session.
     */
    public enum SessionType { SUBSESSION, RELATED, PRESENTING };

    public static final Creator<SessionRow> CREATOR = new Creator<SessionRow>()
    {
        @Override
        public SessionRow createFromParcel(Parcel source)
        {
            return new SessionRow(source);
        }

        @Override
        public SessionRow[] newArray(int size)
        {
            return new SessionRow[size];
        }
    };

    public SessionRow()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a stored -1 stands for a null
     * date.
     */
    public SessionRow(Parcel source)
    {
        this.oid = source.readString();
        this.name = source.readString();
        this.presenterList = source.readString();

        long tempStartTime = source.readLong();
        this.startTime = tempStartTime != -1 ? new Date(tempStartTime) : null;

        long tempEndTime = source.readLong();
        this.endTime = tempEndTime != -1 ? new Date(tempEndTime) : null;
    }

    // static method to return a list of sessions related to a session depending on the SessionType: subsessions, related or presenting.
    public static List<SessionRow> getSessions(SessionRow.SessionType sessionType, String sessionRowOid)
    {
        // Every branch orders by start time, then by name ignoring case, then by end time, so
        // sessions with the same start sort alphabetically; an empty list is returned when nothing
        // matches.
        List<SessionRow> rows = new ArrayList<SessionRow>();
        DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        String queryString;
        String[] preparedStatementValues;
        Cursor cursor = null;

        String subQuery = String.format("%s, %s, %s, %s ", "oid", "name", "start_datetime", "end_datetime");

        // A null sessionType throws NullPointerException here, since switching on an enum
        // dereferences it.
        switch (sessionType)
        {
            case SUBSESSION:
                queryString = String.format("SELECT %s FROM %s WHERE %s=? ORDER by %s",

                        subQuery, "activities", "parent_activity_oid",
                        "datetime(start_datetime) ASC, name COLLATE NOCASE ASC, datetime(end_datetime) ASC ");
                preparedStatementValues = new String[]{sessionRowOid};
                cursor = databaseQueryHelper.cursorForRawQuery(queryString, preparedStatementValues);
                break;

            case RELATED:
                // The inner SELECT aliases activity_oid_two as oid, returning the other side of
                // each pair in v_related_activities whose first side is the given session.
                queryString = String.format("SELECT %s FROM %s WHERE oid IN (SELECT %s oid FROM %s WHERE %s=?) ORDER by %s",

                        subQuery,
                        "activities",
                        "activity_oid_two",
                        "v_related_activities",
                        "activity_oid_one",
                        "datetime(start_datetime) ASC, name COLLATE NOCASE ASC, datetime(end_datetime) ASC ");
                preparedStatementValues = new String[]{sessionRowOid};
                cursor = databaseQueryHelper.cursorForRawQuery(queryString, preparedStatementValues);
                break;

            case PRESENTING:
                String[] projection = new String[]{"oid", "name", "start_datetime", "end_datetime"};
                // Only a WHERE clause is built here; the table, projection and ordering go to
                // cursorForQuery as separate arguments, along with DBContextType.EVENT.
                queryString = String.format("oid IN (SELECT %s oid FROM %s WHERE %s=?)",

                        "activity_oid",
                        "presenters",
                        "person_oid");
                preparedStatementValues = new String[]{sessionRowOid};
                cursor = databaseQueryHelper.cursorForQuery("activities", projection, queryString, preparedStatementValues, null, "datetime(start_datetime) ASC, name COLLATE NOCASE ASC, datetime(end_datetime) ASC ", null, DBContext.DBContextType.EVENT);
                break;
        }

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                SessionRow sessionRow;
                // One list is reused across session rows and cleared after each join, so names
                // never carry over to the next session.
                List<String> presenterList = new ArrayList<String>();
                String presenterFirstName, presenterLastName, presenterDisplayName;

                do
                {
                    sessionRow = new SessionRow();
                    // Column indexes are looked up by name, and all four columns appear in every
                    // branch's select list.
                    sessionRow.setOid(cursor.getString(cursor.getColumnIndex("oid")));
                    sessionRow.setName(cursor.getString(cursor.getColumnIndex("name")));

                    // Both times are parsed in the currently selected event's time zone.
                    sessionRow.setStartDatetime(SyncDateHelper.getDate(cursor.getString(cursor.getColumnIndex("start_datetime")), Event.getSelectedEventTimeZone()));
                    sessionRow.setEndDatetime(SyncDateHelper.getDate(cursor.getString(cursor.getColumnIndex("end_datetime")), Event.getSelectedEventTimeZone()));

                    // select presenters from the presenters and people table
                    queryString = String.format("SELECT %s, %s, %s FROM people, presenters WHERE people.oid=presenters.person_oid AND presenters.activity_oid=? ORDER by %s",
                            "first_name",
                            "last_name",
                            "display_name",
                            "sort_order_key");
                    // This query runs once per session row and is ordered by sort_order_key, so
                    // presenter order in the joined string follows that key.
                    Cursor presenterCursor = databaseQueryHelper.cursorForRawQuery(queryString, new String[]{sessionRow.getOid()});
                    try
                    {
                        if (presenterCursor != null)
                        {
                            if (presenterCursor.moveToFirst())
                            {
                                do
                                {
                                    presenterFirstName = presenterCursor.getString(presenterCursor.getColumnIndex("first_name"));
                                    presenterLastName = presenterCursor.getString(presenterCursor.getColumnIndex("last_name"));
                                    presenterDisplayName = presenterCursor.getString(presenterCursor.getColumnIndex("display_name"));

                                    FullName fullName = new FullName(presenterFirstName, presenterLastName, presenterDisplayName, 200);
                                    presenterList.add(fullName.toString());
                                }
                                while (presenterCursor.moveToNext());

                                // For example, presenters formatted as "A" and "B" become "A, B";
                                // a session with no presenters never reaches this line and keeps a
                                // null presenterList.
                                sessionRow.setPresenterList(TextUtils.join(", ", presenterList));
                                presenterList.clear();
                            }
                        }
                    }
                    finally
                    {
                        // Closing in the inner finally frees each presenter cursor before the next
                        // row is read, even if reading it throws.
                        if (presenterCursor != null) presenterCursor.close();
                    }

                    rows.add(sessionRow);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // The outer cursor is closed even when building a row throws, and the exception still
            // propagates to the caller.
            if (cursor != null) cursor.close();
        }

        return rows;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getPresenterList()
    {
        return presenterList;
    }

    public void setPresenterList(String presenterList)
    {
        this.presenterList = presenterList;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getStartDatetime()
    {
        return startTime;
    }
    public void setStartDatetime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndDatetime()
    {
        return endTime;
    }

    public void setEndDatetime(Date endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.oid);
        dest.writeString(this.name);
        dest.writeString(this.presenterList);
        // Null dates are written as -1, the value the Parcel constructor turns back into null.
        dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
        dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
    }

}
