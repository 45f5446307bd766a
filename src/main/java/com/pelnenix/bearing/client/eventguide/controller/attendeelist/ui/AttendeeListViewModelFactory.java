/*
 * Builds an AttendeeListViewModel with the stored event id and initial search term, whatever class
 * is requested. The unchecked cast holds only if the request is for AttendeeListViewModel or a
 * supertype.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AttendeeListViewModelFactory  extends ViewModelProvider.NewInstanceFactory {
    private final String eventOid;
    private final String intialSearchTerm;

    public AttendeeListViewModelFactory(String eventOid, String intialSearchTerm) {
        this.eventOid = eventOid;
        this.intialSearchTerm = intialSearchTerm;
    }
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new AttendeeListViewModel(eventOid, intialSearchTerm);
    }
}
