/*
 * Wraps a bound Android service connection and exchanges Message objects with that service through
 * a Messenger. Once onServiceConnected stores the service's Messenger, the public request methods
 * build a Message with a fixed integer code and an optional payload and send it to the service.
 * Many requests attach directMessageHandler as replyTo, so the service can answer;
 * DirectMessageHandler routes those replies by code to the weakly held MessagingListener. The
 * messenger field is the shared state: it is null before connecting and after a disconnect, and
 * requests are then skipped, in some methods silently and in others with a warning.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.messaging.model.FilterMessage;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

public class MessagingServiceConnection implements ServiceConnection {
    static final String TAG = MessagingServiceConnection.class.getSimpleName();
    private static final Boolean DEBUG = false;

    /**
     * Held weakly so this connection does not keep the listener alive; once the listener is
     * collected, replies are dropped with a warning.
     */
    private WeakReference<MessagingListener> listenerRef;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every send checks it
     * first.
     */
    private Messenger messenger;
    /**
     * One-shot callback: it runs on the next connect and is then cleared, so a value set after the
     * connection is already up waits for a later reconnect.
     */
    private Runnable doAfterConnect;

    /**
     * Returns null both when setListener was never called and when the listener has been garbage
     * collected.
     */
    protected MessagingListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    public void setListener(MessagingListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setDoAfterConnect(Runnable doAfterConnect) {
        this.doAfterConnect = doAfterConnect;
    }

    public boolean isConnected() {
        return messenger != null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (DEBUG) {
            CCLogger.log(TAG, "onServiceConnected", "Bound to service = " + service);
        }
        // The Messenger is assigned before doAfterConnect runs, so that callback can already send
        // requests through this connection.
        messenger = new Messenger(service);
        if (doAfterConnect != null) {
            doAfterConnect.run();
        }
        doAfterConnect = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (DEBUG) {
            CCLogger.log(TAG, "onServiceDisconnected", "Service disconnected.");
        }
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        messenger = null;
    }

    /**
     * Built when the object is constructed; the no-argument Handler constructor binds to the
     * Looper of the constructing thread, so construction needs a thread that has one, and replies
     * are handled on that thread.
     */
    private Messenger directMessageHandler = new Messenger(new DirectMessageHandler());

    /**
     * Sends code 112 with replyTo set to directMessageHandler, giving the service a target for
     * later unsolicited messages. If not connected, nothing is sent and nothing is logged.
     */
    public void startPubnub() {
        if (DEBUG) {
            CCLogger.log(TAG, "startPubnub", "Starting pubnub.");
        }
        try {
            // Provide the server with a handler for unsolicited callback messages.
            Message msg = Message.obtain(null,
                    112);
            msg.replyTo = directMessageHandler;

            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "startPubnub", "Unable to start pubnub.", e);
        }
    }

    /**
     * Sends the same request as suspendPubnub and then also resets the local pending count.
     */
    public void stopPubnub() {
        suspendPubnub();

        //clear any messages count
        PendingNotificationsCount.getInstance().clear();

        // The broadcast carries only an action and no extras; receivers must query state
        // themselves.
        Intent intent = new Intent("com.pelnenix.unreadMessages");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    /**
     * Sends code 121 with no replyTo and no payload; it does nothing when not connected.
     */
    public void suspendPubnub() {
        try {
            Message msg = Message.obtain(null,
                    121);

            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "suspendPubnub", "Unable to stop pubnub.", e);
        }
    }

    /**
     * Runs on the Looper of the thread that created this connection. Each handled code maps to one
     * listener callback, and each callback is passed this connection so the listener can send
     * follow-up requests.
     */
    class DirectMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) {
                CCLogger.log(TAG, "DirectMessageHandler.handleMessage", "msg = " + msg);
            }

            MessagingListener listener = getListener();
            if (listener != null) {
                switch (msg.what) {
                    case 105:
                        listener.handleFetchHistory(true, MessagingServiceConnection.this, msg);
                        break;
                    // The failure case logs msg.obj and then reuses handleFetchHistory with result
                    // false, so listeners tell success from failure only by that flag.
                    case 107:
                        CCLogger.error(TAG, "DirectMessageHandler.handleMessage", "Failed to retrieve history. msg = " + msg.obj);
                        listener.handleFetchHistory(false, MessagingServiceConnection.this, msg);
                        break;
                    case 116:
                        listener.handlePubnubStarted(MessagingServiceConnection.this);
                        break;
                    case 109:
                        listener.handleReceiveMessage(MessagingServiceConnection.this, msg);
                        break;
                    case 115:
                        listener.handleRegisterSuccess(MessagingServiceConnection.this, msg);
                        break;
                    case 125:
                        listener.handlePubnubNotReady(MessagingServiceConnection.this);
                        break;
                    // Unknown codes go to the base Handler, whose handleMessage does nothing.
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } else {
                // Only msg.what is logged here; the message itself is dropped and not retried.
                CCLogger.warn(TAG, "DirectMessageHandler.handleMessage",
                        "received message but listener was null! msg=" + msg.what);
            }
        }
    }

    /**
     * Sends code 103 with the channel id as obj; unregisterClientAllChannels sends the same code
     * with no obj.
     */
    public void unregisterClient(String selectedChannelId) {
        try {
            Message msg = Message.obtain(null,
                    103, selectedChannelId);
            msg.replyTo = directMessageHandler;
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "unregisterClient", "Unable to send request to unregister client with service for channel = " + selectedChannelId, e);
        }
    }

    /**
     * Same code 102 as registerClient but with no obj, so the service receives no channel id.
     */
    public void registerClientAllChannels() {
        if (DEBUG) {
            CCLogger.verbose(TAG,"registerClientAllChannels: ", null);
        }
        // Provide the server with a handler for unsolicited callback messages.
        Message msg = Message.obtain(null,
                102);
        msg.replyTo = directMessageHandler;
        try {
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "registerClientAllChannels", "Unable to send request to register client with service.", e);
        }

    }
    public void registerClient(String selectedChannelId) {
        if (DEBUG) {
            CCLogger.log(TAG, "registerClient", "Registering client for channel = " + selectedChannelId);
        }
        // Provide the server with a handler for unsolicited callback messages.
        Message msg = Message.obtain(null,
                102, selectedChannelId);
        msg.replyTo = directMessageHandler;
        try {
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "registerClient", "Unable to send request to register client with service.", e);
        }
    }


    /**
     * Unlike the register methods, this logs a warning when not connected. It sets no replyTo, so
     * the service cannot reply through directMessageHandler to this request.
     */
    public void stopReceivingMessages(String selectedChannelId) {
        if (messenger == null) {
            CCLogger.warn(TAG, "stopReceivingMessages", "Skipping start receiving messages - messaging service is not initialized.");
            return;
        }
        Message msg = Message.obtain(null, 117, selectedChannelId);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "stopReceivingMessages", "Unable to send request to start receiving messages from service for channel = " + selectedChannelId);
        }

    }

    public void startReceivingMessages(String selectedChannelId) {
        if (messenger == null) {
            CCLogger.warn(TAG, "startReceivingMessages", "Skipping start receiving messages - messaging service is not initialized.");
            return;
        }
        // Code 110 with the channel id; as in stopReceivingMessages, no replyTo is attached.
        Message msg = Message.obtain(null, 110, selectedChannelId);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "startReceivingMessages", "Unable to send request to start receiving messages from service for channel = " + selectedChannelId);
        }

    }

    /**
     * Returns true only when the service Messenger exists and send did not throw. The model
     * Message is timestamped here with System.currentTimeMillis(), so its time is the moment of
     * sending, not of delivery.
     */
    public boolean sendMessage(String selectedChannelId, String message, String author, List<String> audience, String metaData) {
        try {
            com.pelnenix.bearing.client.eventguide.messaging.model.Message msg = new com.pelnenix.bearing.client.eventguide.messaging.model.Message(selectedChannelId, message, author, audience, System.currentTimeMillis(), metaData);
            Message action = Message.obtain(null,
                    100,
                    msg);

            if (messenger != null) {
                messenger.send(action);
                // The carbon copy is started only after the send to the service succeeds, and only
                // when both the global feature flag and the selected event's messaging compliance
                // feature are on.
                if (ApplicationSettings.isFeatureEnabled("compliance_one_to_one") && Event.getSelectedEvent().isComplianceFeatureEnabled(Event.ComplianceFeature.MESSAGING)) {
                    sendCarbonCopy(msg);
                }
                return true;
            }
            CCLogger.warn(TAG, "sendMessage", "Skipping send message - messaging service is not initialized.");
            return false;
        } catch (RemoteException | JSONException e) {
            CCLogger.error(TAG, "sendMessage", "Unable to send message = " + message, e);
            return false;
        }
    }

    /**
     * Returns at once; the work runs on AsyncTask's shared thread pool, so the caller neither
     * waits for the carbon copy nor learns whether it succeeded.
     */
    public void sendCarbonCopy(com.pelnenix.bearing.client.eventguide.messaging.model.Message msg) {
        new AsyncTask<com.pelnenix.bearing.client.eventguide.messaging.model.Message, Void, Void>() {

            @Override
            protected Void doInBackground(com.pelnenix.bearing.client.eventguide.messaging.model.Message... params) {

                // The shared book lookup happens on the background thread; when that book is not a
                // compliance book, nothing is published.
                if (ContactController.getOrCreateSharedBook().isComplianceBook()) {   // Send message to compliance server
                    PublishManager manager = new PublishManager();
                    try {
                        manager.publishMessage(params[0], new PublishRequestTask());
                    } catch (JSONException e) {
                        CCLogger.errorFmt(TAG,"SendCarbonCopyAsyncTask Error publishing message to compliance server ", "message: " + params[0] + "error: "+ e);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);    }

    /**
     * Code 124 with replyTo set, so results can come back to directMessageHandler.
     */
    public void fetchLastMessageHistories() {
        if (DEBUG) {
            CCLogger.verbose(TAG,"fetchLastMessageHistories: ", null);
        }
        if (messenger == null) {
            CCLogger.warn(TAG, "fetchLastMessageHistories", "Skipping start receiving messages - messaging service is not initialized.");
            return;
        }
        Message msg = Message.obtain(null, 124);
        msg.replyTo = directMessageHandler;

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "fetchLastMessageHistories", e.getMessage());
        }

    }

    /**
     * The FilterMessage is passed as obj unchanged; the replies arrive as code 105 on success or
     * 107 on failure and reach handleFetchHistory.
     */
    public void requestHistory(FilterMessage message) {
        if (messenger == null) {
            CCLogger.warn(TAG, "requestHistory", "Skipping request history - messaging service is not initialized.");
            return;
        }
        Message msg = Message.obtain(null, 101, message);
        msg.replyTo = directMessageHandler;

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "requestHistory", e.getMessage());
        }
    }

    /**
     * Code 122 with the receiver book id; it pairs with closeDirectMessage, which sends code 123
     * with no payload.
     */
    public void directMessageOpen(String receiverBookId) {
        if (messenger == null) {
            CCLogger.warn(TAG, "directMessageOpen", "Skipping direct message open - messaging service is not initialized.");
            return;
        }
        Message msg = Message.obtain(null, 122, receiverBookId);
        msg.replyTo = directMessageHandler;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "directMessageOpen", e.getMessage());
        }
    }

    /**
     * Tells the service that the user has read the message, so that it counts as read in the inbox and badges.
     */
    public void readPubnubMessage(com.pelnenix.bearing.client.eventguide.messaging.model.Message message) {
        if (messenger == null) {
            CCLogger.warn(TAG, "readPubnubMessage", "Skipping read message - messaging service is not initialized.");
            return;
        }
        // No replyTo is attached, so this request yields no reply through directMessageHandler.
        Message msg = Message.obtain(null, 118, message);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "readPubnubMessage", e.getMessage());
        }
    }

    public void closeDirectMessage() {
        if (messenger == null) {
            CCLogger.warn(TAG, "closeDirectMessage", "Skipping close direct message - messaging service is not initialized.");
            return;
        }
        Message msg = Message.obtain(null, 123);
        msg.replyTo = directMessageHandler;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "closeDirectMessage", e.getMessage());
        }
    }

    /**
     * Skips the send silently when not connected, unlike the methods above that warn.
     */
    public void unregisterClientAllChannels() {
        Message msg = Message.obtain(null, 103);
        msg.replyTo = directMessageHandler;

        try {
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "unregisterClientAllChannels", "Unable to send request to register client with service.", e);
        }
    }

    /**
     * Implemented by the caller and set with setListener. Each method is called on the handler's
     * thread and gets this connection as an argument, plus the service's Message where a payload
     * is expected.
     */
    public interface MessagingListener {
        void handleFetchHistory(boolean result, MessagingServiceConnection pubnubServiceConnection, Message msg);
        void handlePubnubStarted(MessagingServiceConnection pubnubServiceConnection);
        void handleReceiveMessage(MessagingServiceConnection pubnubServiceConnection, Message msg);
        void handleRegisterSuccess(MessagingServiceConnection pubnubServiceConnection, Message msg);
        void handlePubnubNotReady(MessagingServiceConnection pubnubServiceConnection);
    }

    /**
     * Sends code 126 with the channel name set as obj after obtain, which has the same effect as
     * passing it to obtain. No replyTo is attached, and the send is skipped without logging when
     * not connected.
     */
    public void resetPendingCountForChannel(String channel) {

        Message msg = Message.obtain(null,
                126);
        msg.obj = channel;

        try {
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            CCLogger.error(TAG, "resetPendingCountForChannel", "Unable to send request to register client with service.", e);
        }
    }

}
