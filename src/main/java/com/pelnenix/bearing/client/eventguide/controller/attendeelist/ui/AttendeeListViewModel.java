/*
 * Exposes one event's attendee list as paged data, along with a flag saying whether the signed-in
 * user is hidden from that list. A paging factory, built with the current sort order and an
 * initial search term, feeds a LiveData of page lists. Each emitted list is mapped into a result
 * that pairs it with the current data source's loading-state message. A content observer on the
 * event's attendees URI and a local broadcast receiver for user updates both invalidate the data
 * source so the list reloads. The receiver also recomputes the hidden flag. Both are registered in
 * the constructor and removed in onCleared.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.data.AttendeeListDataSource;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.data.AttendeeListDataSourceFactory;
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListLoadingResult;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.Map;

public class AttendeeListViewModel extends ViewModel{
    private final String eventOid;

    /**
     * Derived by Transformations.map, so the mapping runs only while something observes this
     * LiveData.
     */
    public final LiveData<AttendeeListLoadingResult> loadingResult;
    /**
     * Always written with postValue, so its first value arrives later on the main thread, not
     * during construction.
     */
    public final MutableLiveData<Boolean> hiddenOnAttendeeList = new MutableLiveData<>();
    private AttendeeListDataSourceFactory dataSourceFactory;
    private BroadcastReceiver receiver;

    public ContentObserver contentObserver;


    public AttendeeListViewModel(String eventOid, String intialSearchTerm) {
        this.eventOid = eventOid;

        PagedList.Config.Builder   pagedListConfig = new PagedList.Config.Builder();
        // Enabling placeholders makes not-yet-loaded positions appear as null items, so the list
        // keeps its full size while pages of 50 load.
        pagedListConfig.setPageSize(50).setEnablePlaceholders(true);


        dataSourceFactory = new AttendeeListDataSourceFactory(Attendee.AttendeeSortOrder.get(), intialSearchTerm);

        LiveData<PagedList<Map<String, String>>> pagedListLiveData = new LivePagedListBuilder(dataSourceFactory, pagedListConfig.build())
                                                                        .build();

        // The Handler is bound to the looper of the constructing thread, so onChange is delivered
        // there.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Invalidating makes LivePagedListBuilder create a new data source and emit a
                // fresh PagedList.
                dataSourceFactory.invalidateDatasource();

            }
        };


        loadingResult = Transformations.map(pagedListLiveData, pagedList -> {
            // The factory's data source LiveData may have no value yet, in which case the message
            // stays null.
            String loadingStateMessage =  dataSourceFactory.getAttendeeListDataSource().getValue()!=null?
                    ((AttendeeListDataSource) dataSourceFactory.getAttendeeListDataSource().getValue()).getLoadingStateMessage():null;

            return new AttendeeListLoadingResult(pagedList, loadingStateMessage);

        });

        setupHiddenOnAttendeeListValue();

        // With notifyForDescendants false, only changes reported on exactly this URI reach the
        // observer.
        Uri attendeesUri = EventContentProvider.buildEntityUri(eventOid, "attendees").build();
        ApplicationDelegate.getContext().getContentResolver().registerContentObserver(attendeesUri, false,contentObserver);

        registerUserUpdateReceiver();
    }

    public void performSearch(String searchTerm){
        dataSourceFactory.setSearchTerm(searchTerm);
    }

    private void setupHiddenOnAttendeeListValue(){
        if(AuthenticationHelper.isAuthenticated()){
            // The flag is the inverse of visibility; a user who is not signed in is never reported
            // as hidden.
            hiddenOnAttendeeList.postValue(!User.getInstance().isVisibleOnAttendeeList(eventOid));
        }else{
            hiddenOnAttendeeList.postValue(false);
        }
    }
    private void registerUserUpdateReceiver(){
        // The receiver is created only once, so a repeated call would re-register the same
        // instance.
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter admits only the user-updated action, so this case is the only one
                    // reached.
                    switch (intent.getAction()){
                        case "com.pelnenix.userUpdated":

                            // The flag is refreshed first, and then the data source is invalidated
                            // so the rows reload for the updated user.
                            setupHiddenOnAttendeeListValue();
                            dataSourceFactory.invalidateDatasource();
                            break;
                    }

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);

    }
    private void unregisterBroadcastReceiver(){
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Both listeners hold references to this ViewModel, so they must be unregistered here or they
     * would outlive it.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        ApplicationDelegate.getContext().getContentResolver().unregisterContentObserver(contentObserver);

        unregisterBroadcastReceiver();
    }
}
