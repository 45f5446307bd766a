package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model;

import androidx.paging.PagedList;

/**
 * A page list of the attendee list with the message describing its loading state (null when there is none).
 */
public class AttendeeListLoadingResult
{
    public final PagedList<?> pagedList;
    public final String loadingStateMessage;

    public AttendeeListLoadingResult( PagedList<?> pagedList, String loadingStateMessage )
    {
        this.pagedList = pagedList;
        this.loadingStateMessage = loadingStateMessage;
    }
}
