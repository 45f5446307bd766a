/*
 * Fetches the user's received and shared contact lists from the server with blocking GET requests,
 * turns each JSON array element into a Contact, and saves both lists in one transaction on the
 * event database. Any request error is kept in a field instead of thrown, so the sync still runs
 * to the end and sends its done message. ContactsFetchAsync reads that field after the task
 * finishes to pick which callback method to call. An interrupt flag is checked before each JSON
 * element, so a long list can be abandoned partway through.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.contactsharing.DTOMapper;
import com.pelnenix.bearing.client.eventdirectory.event.AsyncSyncTask;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the list of contacts and updates the local DB with them
 */
public class ContactSync implements ISyncTask {

    private static final String TAG = ContactSync.class.getSimpleName();

    private HttpClientResultCallback callback;
    /**
     * Never null after construction. A caller-supplied flag is shared, so setting it from outside
     * stops this task the same way interrupt() does.
     */
    private final AtomicBoolean interrupt;
    /**
     * Holds the error from the most recent failed request. It is never reset, and it stays null
     * while every request succeeds or is skipped.
     */
    private HubError error;

    /**
     * @param callback  if present, a callback to forward any errors to
     * @param interrupt optional atomic boolean flag to check for interruption
     */
    public ContactSync(HttpClientResultCallback callback, final AtomicBoolean interrupt) {
        this.callback = callback;
        // A null flag is replaced here so that checkInterrupt and interrupt need no null checks.
        this.interrupt = interrupt == null ? new AtomicBoolean() : interrupt;
    }

    public HubError getError() {
        return error;
    }

    public HttpClientResultCallback getCallback() {
        return callback;
    }

    @Override
    public void sync(Messenger messenger) throws InterruptedException {

        // the callback hears of an error once, when the task ends (ContactsFetchAsync.onPostExecute)
        List<Contact> received = refreshContactsList(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_RECIEVED_ALL_URL, null);
        List<Contact> shared = new ArrayList<Contact>();

        // The shared list is requested only when the received request set no error. Otherwise both
        // lists are empty: received is empty on failure, so the transaction below saves nothing.
        if (error == null) {
            shared = refreshContactsList(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_SHARED_URL, null);
        }

        DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();

        // Runs before, and outside, the transaction that writes the contacts.
        databaseQueryHelper.alterContactsTable();

        DBTransaction contactSyncTransaction = new ContactsDBTransaction(received, shared);

        // Both lists are written in one transaction in the EVENT database context.
        databaseQueryHelper.executeInTransaction(DBContext.DBContextType.EVENT, contactSyncTransaction);

        // Sent even when error is set, with what 0 and arg1 0. Nothing is sent when messenger is
        // null.
        SyncTaskHelper.sendDoneMessage(this, messenger);
    }


    @Override
    public void sync() throws InterruptedException {
        // With a null messenger, no done message is sent.
        sync(null);
    }

    /**
     * Called once per JSON element. It is outside the try block there, so the InterruptedException
     * reaches the caller of sync instead of being logged and skipped.
     */
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException();
        }
    }

    @Override
    public void interrupt() {
        this.interrupt.set(true);
    }

    /**
     * the request to get the user's list of contacts
     */
    protected List<Contact> refreshContactsList(final CompassUriBuilder.UrlType contactListRequestURL, final HttpClientResultCallback delegate) throws InterruptedException {
        // Returns an empty list without setting error, so callers treat a signed-out user or a
        // missing selected event as a successful sync with nothing to save.
        if (!AuthenticationHelper.isAuthenticated() || Event.getSelectedEventOid()==null ) {
            return new ArrayList<>();
        }

        String url = new CompassUriBuilder(contactListRequestURL).toString();

        // An empty URL is logged and yields an empty list. It also leaves error unset.
        if (TextUtils.isEmpty(url)) {
            CCLogger.error(TAG, "refreshContactsList", String.format("Error - contact request url was null. contactListRequestURL = %s, delegate = %s", contactListRequestURL, delegate));
            return new ArrayList<Contact>();
        }

        // Send the actual get
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);

        // The error is stored before the delegate is posted to the main thread. sync passes a null
        // delegate, so only ContactsFetchAsync reports errors from that path.
        if (result.getError() != null) {
            error = result.getError();
            if (null != delegate) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.didFinishWithError(error);
                    }
                });
            }
        } else {
            Result result1 = result.getResult();
            // Only a JSONArray body is parsed. Any other body falls through to an empty list,
            // again without setting error.
            if (null != result1 && null != result1.getObject() && result1.getObject() instanceof JSONArray) {
                // The SHARED URL type maps to shared status. Every other URL type, including
                // RECIEVED_ALL, maps to received.
                return processContactListResponse((JSONArray) result1.getObject(), contactListRequestURL == CompassUriBuilder.UrlType.V3_CONTACT_SHARING_LIST_SHARED_URL ? Contact.SharedOrReceived.shared : Contact.SharedOrReceived.received);
            }
        }
        return new ArrayList<Contact>();
    }


    protected List<Contact> processContactListResponse(final JSONArray resultArray, final Contact.SharedOrReceived contactStatus) throws InterruptedException {
        List<Contact> contactsList = new ArrayList<Contact>();

        // A null array or null status returns an empty list.
        if (resultArray == null || contactStatus == null ) {
            return contactsList;
        }

        for (int i = 0; i < resultArray.length(); i++) {
            checkInterrupt();
            // A failing element is logged and skipped, and the loop goes on. The returned list can
            // therefore be shorter than the array.
            try {
                JSONObject contactJSONObject = resultArray.getJSONObject(i);

                Contact contact = DTOMapper.getContact(contactJSONObject);
                contact.setSharedOrReceived(contactStatus);
                cleanUpDisplayName(contact);
                contactsList.add(contact);

            } catch (JSONException e) {
                String errorMessage = String.format("error getting contact JSON before saving to database. result size = %s, i = %s, contact status = %s, error message = %s",
                        resultArray.length(), i, contactStatus, e.getMessage());
                CCLogger.error(TAG, "processHubResult", errorMessage, e);
            } catch (Exception e) {
                String errorMessage = String.format("error inserting contact to database. result size = %s, i = %s, contact status = %s, error message = %s",
                        resultArray.length(), i, contactStatus, e.getMessage());
                CCLogger.error(TAG, "getAllContacts", errorMessage, e);
            }
        }

        return contactsList;
    }

    /**
     * In some cases the display name is the same as the first and last name of the contact. If that's the case, don't save that display name
     */
    private void cleanUpDisplayName(Contact contact) {
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        String displayName = contact.getDisplayName();

        // For example, first name "Ann" and last name "Lee" give "Ann Lee". A display name of
        // exactly "Ann Lee" is then cleared to "". A null first name formats as "null Lee".
        String possibleBadDisplayName = String.format("%s %s", firstName, lastName);

        // A null or empty display name is left untouched.
        if (!StringUtility.isNullOrEmpty(displayName) && possibleBadDisplayName.equals(displayName)) {
            contact.setDisplayName("");
        }
    }

    /**
     * Holds the two parsed lists and saves shared contacts first, then received contacts, inside
     * one database transaction.
     */
    static class ContactsDBTransaction extends DBTransaction {
        private List<Contact> received;
        private List<Contact> shared;

        ContactsDBTransaction(final List<Contact> received, final List<Contact> shared) {
            this.received = received;
            this.shared = shared;
        }

        @Override
        public boolean runWithDb(SQLiteDatabaseHolder mDb) {
            boolean success = saveSharedContacts(mDb);
            // The ternary keeps saveReceivedContacts always running. success becomes true if
            // either list wrote at least one contact.
            success = saveReceivedContacts(mDb) ? true : success;

            // The contacts URI of the selected event is notified only when at least one row was
            // written, so observers are not refreshed for nothing.
            if (success) {
                Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "contacts").build();
                ApplicationDelegate.getContext().getContentResolver().notifyChange(uri, null);
            }

            // Returns true in every case; success only decides whether the notification is sent.
            return true;
        }

        private boolean saveSharedContacts(SQLiteDatabaseHolder mDb) {
            boolean success = false;
            for (Contact presumedNewContact : shared) {
                if (presumedNewContact == null)
                    continue;
                // Public shared contacts become accepted and the others requested. Received
                // contacts keep whatever status the mapper gave them.
                if (presumedNewContact.isPublic())
                    presumedNewContact.setStatus(Contact.Status.accepted);
                else
                    presumedNewContact.setStatus(Contact.Status.requested);
                if (saveContact(mDb, presumedNewContact))
                    success = true;
            }

            return success;
        }

        private boolean saveReceivedContacts(SQLiteDatabaseHolder mDb) {
            boolean success = false;
            for (Contact presumedNewContact : received) {
                if (presumedNewContact == null)
                    continue;

                if (saveContact(mDb, presumedNewContact))
                    success = true;
            }
            return success;
        }

        private boolean saveContact(SQLiteDatabaseHolder mDb, Contact presumedNewContact) {
            // Only changed contacts are saved, and a save() result of 0 or more counts as written.
            // Unchanged contacts instead let SQLite yield the transaction if another thread is
            // waiting for the database.
            if (presumedNewContact.hasChanged()) {
                if (presumedNewContact.save() >= 0) {
                    return true;
                }
            } else {
                mDb.yieldIfContendedSafely();
            }

            return false;
        }
    }

    public static class ContactsFetchAsync extends AsyncSyncTask {
        public ContactsFetchAsync(final HttpClientResultCallback delegate) {
            // Passing a null flag gives each fetch its own interrupt flag.
            super(new ContactSync(delegate, null));
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // The task is taken before super.onPostExecute runs, and its error is read after it.
            ContactSync task = (ContactSync) getSyncTask();
            super.onPostExecute(aVoid);

            HubError error = task.getError();
            // A stored error goes to didFinishWithError. Otherwise didFinishRequest is called with
            // 0 and two nulls. Both calls are skipped when there is no callback.
            if (error != null) {
                CCLogger.error(TAG, "onPostExecute: error has occurred.  contacts fetch did not complete.");

                if (task.getCallback() != null)
                    task.getCallback().didFinishWithError(error);
            } else {
                if (task.getCallback() != null)
                    task.getCallback().didFinishRequest(0, null, null);
            }
        }
    }
}
