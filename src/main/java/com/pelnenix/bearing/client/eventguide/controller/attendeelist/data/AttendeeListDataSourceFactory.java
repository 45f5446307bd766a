package com.pelnenix.bearing.client.eventguide.controller.attendeelist.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem;
import com.pelnenix.bearing.client.model.Attendee;

public class AttendeeListDataSourceFactory extends DataSource.Factory<Integer, AttendeeListItem> {

    private String searchTerm;
    private Attendee.AttendeeSortOrder sortOrder;

    private MutableLiveData<AttendeeListDataSource> mDataSource;

    public AttendeeListDataSourceFactory(Attendee.AttendeeSortOrder sortOrder, String searchTerm) {
        mDataSource = new MutableLiveData<>();
        this.sortOrder = sortOrder;
        this.searchTerm = searchTerm;
    }

    @NonNull
    @Override
    public DataSource<Integer, AttendeeListItem> create() {

        final AttendeeListSearchByCriteria criteria;
        if (TextUtils.isEmpty(searchTerm)) {
            criteria = new AttendeeListSearchByCriteria();
        } else {
            criteria = new AttendeeListSearchByCriteria(searchTerm);
            criteria.addOrCoalescedFields(new String[]{"first_name",
                "last_name"});
            criteria.addOrField("organization_name");

            if (ApplicationSettings.isFeatureEnabled(
                "custom_attendee_fields")) {
                criteria.addOrField("custom_fields_search_data");
            }

            criteria.addOrField("suffix");
            criteria.addOrField("job_title");
            criteria.addOrField("city");
            criteria.addOrField("state");
            criteria.addOrField("bio");
            criteria.addOrField("website");
            criteria.addOrField("website_2");
            criteria.addOrField("linkedin_url");
            criteria.addOrField("facebook_url");
            criteria.addOrField("twitter_url");
        }

        AttendeeListDataSource attendeeListDataSource = new AttendeeListDataSource(sortOrder, criteria);
        mDataSource.postValue(attendeeListDataSource);

        return attendeeListDataSource;
    }

    /**
     * Returns the most recently created data source.
     *
     * @return live data holding the current attendee list data source
     */
    public LiveData<AttendeeListDataSource> getAttendeeListDataSource() {
        return mDataSource;
    }

    /**
     * This is called when you want to remove all of the attendees currently loaded
     * into the List and have the scrolling start from scratch.
     */
    public void invalidateDatasource() {
        if (mDataSource.getValue() != null) {
            mDataSource.getValue().invalidate();
        }
    }

    /**
     * Sets the search term and reloads the list.
     *
     * @param searchTerm the term to search attendees for
     */
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        invalidateDatasource();
    }
}
