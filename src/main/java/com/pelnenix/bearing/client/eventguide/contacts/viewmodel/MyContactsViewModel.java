/*
 * Connects a contacts list screen to its recycler adapter. Cursors for the main list and for
 * pending contacts pass through this class to the adapter. The adapter gets back one action
 * listener whose callbacks build nx URLs and start activities from them. The query filter depends
 * on whether the user is signed in.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.MyContactsListRecyclerAdapter;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * MyContactsViewModel is a view model for the my contacts list.
 */
public class MyContactsViewModel extends BaseContactsViewModel {

    private IMyContactsAction myContactsActionListener;
    private MyContactsListRecyclerAdapter adapter;

    public MyContactsViewModel(MyContactsListRecyclerAdapter adapter) {
        this.adapter = adapter;

        // The getter creates the listener lazily, so the adapter and any later caller share one
        // instance.
        adapter.setMyContactsActionListener(getMyContactsActionListener());
    }

    public void onPendingContactsLoadFinished(Cursor cursor) {
        adapter.swapPendingContactsCursor(cursor);
    }

    public void onPendingContactsLoaderReset() {
        // Passing null detaches the pending cursor once its loader resets.
        adapter.swapPendingContactsCursor(null);
    }

    @Override
    public String getBaseSelection() {
        // Authenticated users see accepted or requested contacts, while everyone else sees only
        // scanned ones.
        if(AuthenticationHelper.isAuthenticated()) {
            return ContactsModel.ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE;
        } else {
            return ContactsModel.SCANNED_CONTACTS_WHERE_CLAUSE;
        }
    }

    protected IMyContactsAction getMyContactsActionListener() {
        if(myContactsActionListener == null) {
            myContactsActionListener = new MyContactsActionListener();
        }

        return myContactsActionListener;
    }

    public void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    public boolean hasAcceptedContacts() {
        // True exactly when the adapter's shouldShowEmpty returns false.
        return !adapter.shouldShowEmpty();
    }

    public boolean shouldShowEmpty() {
        return adapter.shouldShowEmpty();
    }

    private class MyContactsActionListener implements IMyContactsAction {

        @Override
        public void openPendingContactsList(Context context) {
            CompassUriBuilder uriBuilder = new CompassUriBuilder();
            uriBuilder._encodedPath("nx://pendingContacts");
            String nxUrl = uriBuilder.toString();

            Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, nxUrl);
            // The new-task flag lets this start an activity when the given context is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public void openContactDetail(Context context, String contactId) {
            // A null or empty id is ignored, so no screen opens.
            if(!TextUtils.isEmpty(contactId)) {
                String nxUrl = new ContactSharingHandler().getNxUrlForContact(contactId);

                context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, nxUrl));
            }
        }
    }
}
