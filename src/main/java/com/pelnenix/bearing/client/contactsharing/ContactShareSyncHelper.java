/*
 * Handles contact sharing for the selected event: a lazily created singleton fetches contacts, and
 * sends share, accept and ignore requests through the shared HTTP client, each marked retryable
 * under the selected event's oid. Share, accept and ignore do nothing unless the user is
 * authenticated and an event oid is selected. Results arrive in the nested dispatch callbacks:
 * accept and ignore callbacks send local broadcasts with fixed action strings and notify the
 * event's contacts URI, while the share callback deletes a local contact when the request fails.
 * The receiver from getBroadcastReceiver maps those same action strings to toasts, so the strings
 * in the callbacks and in the receiver must match exactly.
 */
package com.pelnenix.bearing.client.contactsharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ContactSync;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IContact;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.AsyncDispatchCallback;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactShareSyncHelper {
    private static ContactShareSyncHelper _instance;
    private static final String TAG = ContactShareSyncHelper.class.getSimpleName();

    /**
     * Synchronized so two threads calling this for the first time cannot each create an instance.
     */
    public static synchronized ContactShareSyncHelper getInstance() {
        if (ContactShareSyncHelper._instance == null) {
            ContactShareSyncHelper._instance = new ContactShareSyncHelper();
        }
        return ContactShareSyncHelper._instance;
    }

    private ContactShareSyncHelper() {

    }

    /**
     * With no selected event this returns without running the fetch, so the handler is never
     * called; otherwise ContactsFetchAsync runs with the given handler.
     */
    public void getAllContacts(HttpClientResultCallback handler) {
        if (Event.getSelectedEvent() == null)
            return;
        ContactSync.ContactsFetchAsync contactsFetchAsync = new ContactSync.ContactsFetchAsync(handler);
        contactsFetchAsync.execute();
    }


    /**
     * iContact must be an Attendee, because both uses cast it and a ClassCastException would
     * escape the JSONException catch. Its contact id is the URL path segment and also the
     * context_attendee_oid value, the key SendShareAsyncDispatchCallback reads from
     * request.context() when the share fails.
     */
    protected void sendShareRequest(IContact iContact, Contact contact) {
        String eventOid = Event.getSelectedEventOid();
        if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(eventOid)) {
            try {
                CompassUriBuilder compassUriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_SHARE_CONTACT_URL);
                compassUriBuilder.appendEncodedPath(((Attendee) iContact).getContactId());
                JSONObject params = new JSONObject();
                params.put("context_attendee_oid", ((Attendee) iContact).getContactId());
                CompassHttpClient compassHttpClient = CompassHttpClient.getInstance();
                compassHttpClient.post(compassUriBuilder.toString(), null, params)
                        .retryable(eventOid)
                        .dispatch(SendShareAsyncDispatchCallback.class);
            } catch (JSONException e) {
            }
        }

    }


    /**
     * Sends a PUT with no body to the accept URL plus the contact's oid, and passes the callback
     * class, not an instance, to dispatch.
     */
    protected void acceptShareRequest(Contact contact, Class<? extends AcceptAsyncDispatchCallback> handlerClass) {
        String eventOid = Event.getSelectedEventOid();
        if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(eventOid)) {
            CompassUriBuilder compassUriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_ACCEPT_URL);
            compassUriBuilder.appendEncodedPath(contact.getOid());
            CompassHttpClient compassHttpClient = CompassHttpClient.getInstance();
            compassHttpClient.put(compassUriBuilder.toString(), null, (JSONObject) null)
                    .retryable(eventOid)
                    .dispatch(handlerClass);
        }
    }

    /**
     * Uses the same request shape as acceptShareRequest, only against the ignore URL.
     */
    protected void ignoreShareRequest(Contact contact, Class<? extends IgnoreAsyncDispatchCallback> handlerClass) {
        String eventOid = Event.getSelectedEventOid();
        if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(eventOid)) {
            CompassUriBuilder compassUriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CONTACT_SHARING_IGNORE_URL);
            compassUriBuilder.appendEncodedPath(contact.getOid());
            CompassHttpClient compassHttpClient = CompassHttpClient.getInstance();
            compassHttpClient
                    .put(compassUriBuilder.toString(), null, (JSONObject) null)
                    .retryable(eventOid)
                    .dispatch(handlerClass);
            // The local contact is deleted as soon as the request is dispatched, before the server
            // answers, so it stays deleted even if the ignore later fails.
            contact.delete();
        }
    }

    /**
     * Returns a new receiver on each call. The callbacks broadcast through LocalBroadcastManager,
     * so this receiver only hears them if it is registered there.
     */
    public BroadcastReceiver getBroadcastReceiver() {


        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Switching on a null String throws NullPointerException, so broadcasts with no
                // action are dropped here.
                if (intent.getAction() == null) return;

                // Any action not listed keeps tag -1 and reaches the default branch, so no toast
                // is shown. For example, "com.pelnenix.contact.ignore.error" becomes tag 3 and
                // shows the shared error message.
                int tag = -1;
                String action = intent.getAction();
                switch (action) {
                    case "com.pelnenix.contact.accept.complete":
                        tag = 0;
                        break;
                    case "com.pelnenix.contact.accept.error":
                        tag = 1;
                        break;
                    case "com.pelnenix.contact.ignore.complete":
                        tag = 2;
                        break;
                    case "com.pelnenix.contact.ignore.error":
                        tag = 3;
                        break;
                }

                switch (tag) {
                    case 0:
                        // Uses the application context from ApplicationDelegate rather than the
                        // context passed to onReceive.
                        Toast.makeText(ApplicationDelegate.getContext(), R.string.notification_pending_contact_accepted, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_pending_contacts_error_message, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_pending_contacts_ignored, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_pending_contacts_error_message, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Handles only failure: success needs no local change.
     */
    public static class SendShareAsyncDispatchCallback extends AsyncDispatchCallback {

        @Override
        public void onBackgroundComplete(HttpRequestDetails request, JsonHttpResult result) {
        }

        @Override
        public void onBackgroundError(HttpRequestDetails request, ErrorHttpResult result) {

            try {
                JSONObject context = request.context();
                if (context != null) {
                    // Deletes the local contact whose oid equals context_attendee_oid, if there is
                    // one. If the key is missing, getString throws JSONException, which is
                    // swallowed, so nothing is deleted.
                    Contact contact = Contact.findFirstByOid(Contact.class, context.getString("context_attendee_oid"));
                    if (contact != null) {
                        contact.delete();
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * On success, stores the server's response in the background step, then broadcasts and
     * notifies on the main path. On error, it only broadcasts the error action.
     */
    public static class AcceptAsyncDispatchCallback extends AsyncDispatchCallback {

        @Override
        public void onPostExecuteComplete(HttpRequestDetails request, JsonHttpResult result) {
            super.onPostExecuteComplete(request, result);
            Intent broadCast = new Intent("com.pelnenix.contact.accept.complete");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadCast);
            // The URI uses the event selected when the response arrives, which can differ from the
            // eventOid captured when the request was sent.
            Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts").build();
            ApplicationDelegate.getContext().getContentResolver().notifyChange(uri, null);
        }

        @Override
        public void onPostExecuteError(HttpRequestDetails request, ErrorHttpResult result) {
            super.onPostExecuteError(request, result);
            Intent broadCast = new Intent("com.pelnenix.contact.accept.error");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadCast);
        }

        @Override
        public void onBackgroundComplete(HttpRequestDetails request, JsonHttpResult result) {
            // A fresh Contact is used only to call onSyncSuccess with the response JSON, which is
            // how the accepted contact's data reaches local storage.
            new Contact().onSyncSuccess(result.json);
        }

        @Override
        public void onBackgroundError(HttpRequestDetails request, ErrorHttpResult result) {
        }
    }

    /**
     * Stores nothing in the background, because ignoreShareRequest has already deleted the local
     * contact.
     */
    public static class IgnoreAsyncDispatchCallback extends AsyncDispatchCallback {

        @Override
        public void onPostExecuteComplete(HttpRequestDetails request, JsonHttpResult result) {
            Intent broadCast = new Intent("com.pelnenix.contact.ignore.complete");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadCast);
            // Notifying the event's contacts URI lets observers of that URI requery and stop
            // showing the contact deleted in ignoreShareRequest.
            Uri uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts").build();
            ApplicationDelegate.getContext().getContentResolver().notifyChange(uri, null);
        }

        @Override
        public void onPostExecuteError(HttpRequestDetails request, ErrorHttpResult result) {
            super.onPostExecuteError(request, result);
            // The receiver maps this action to the same generic error toast used for accept
            // failures.
            Intent broadCast = new Intent("com.pelnenix.contact.ignore.error");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadCast);
        }

        @Override
        public void onBackgroundComplete(HttpRequestDetails request, JsonHttpResult result) {
        }

        @Override
        public void onBackgroundError(HttpRequestDetails request, ErrorHttpResult result) {
        }
    }

}
