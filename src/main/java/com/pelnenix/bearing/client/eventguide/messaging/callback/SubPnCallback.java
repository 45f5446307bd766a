/*
 * Handles PubNub subscribe events for the messaging service; message is the only handler with a
 * body, and the other events are ignored. Each payload is parsed as JSON. One carrying "text"
 * becomes a Message, passed first to the service's received callback and then to every client
 * Messenger the service model lists for that channel. Any other payload is treated as a
 * TargetedMessage, and a new-channel notice makes the service model subscribe to that channel on a
 * background thread, retrying on failure.
 */
package com.pelnenix.bearing.client.eventguide.messaging.callback;

import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingServiceModel;
import com.pelnenix.bearing.client.eventguide.messaging.model.TargetedMessage;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.util.CCLogger;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPnCallback extends SubscribeCallback {

    static final String TAG = SubPnCallback.class.getSimpleName();

    /**
     * Shared with the service: supplies the client Messengers for each channel and performs
     * new-channel subscriptions.
     */
    MessagingServiceModel serviceModel;
    MessagingService.IOnMessageReceived onMessageReceivedCallback;

    Messenger client;

    public SubPnCallback(MessagingServiceModel serviceModel,
                         MessagingService.IOnMessageReceived onMessageReceivedCallback,
                         Messenger client) {
        this.serviceModel = serviceModel;
        this.onMessageReceivedCallback = onMessageReceivedCallback;
        this.client = client;
    }

    @Override
    public void status(PubNub pubnub, PNStatus status) {
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult result) {
        final String channel = result.getChannel();

        final Message message;
        try {
            // The payload's string form is reparsed as JSON text so the org.json API can read it;
            // payloads that fail to parse are logged and dropped.
            JSONObject messageJson = new JSONObject(result.getMessage().toString());

            if (messageJson.has("nameValuePairs")) {
                // Unwrap a payload nested under "nameValuePairs"
                messageJson = messageJson.getJSONObject("nameValuePairs");
            }

            // The "text" key separates chat messages from targeted control messages, and targeted
            // messages never reach the callback or the clients.
            if (messageJson.has("text")) {
                message = new Message(channel, messageJson);
            } else {
                // TargetedMessage
                subscribeToNewMessageChannel(new TargetedMessage(messageJson));
                return;
            }
        } catch(JSONException e) {
            CCLogger.error(TAG, "message", "failed to parse json in message", e);
            return;
        }

        onMessageReceivedCallback.onMessageReceived(message, channel);

        List<Messenger> messengers = serviceModel.getClientsForChannel(channel);
        if (!messengers.isEmpty()) {
            // Walks the list backwards so that removing a client whose Messenger throws
            // RemoteException does not shift the entries still to be visited.
            for (int i = messengers.size() - 1; i >= 0; i--) {
                try {
                    // Each client receives an android.os.Message whose obj is the parsed Message.
                    messengers.get(i).send(android.os.Message.obtain(null, 109, message));
                } catch (RemoteException e) {
                    CCLogger.error(TAG, "message", "Unable to send message to remote client.", e);
                    messengers.remove(i);
                }
            }
        }
    }

    /**
     * Only NEW_CHANNEL targeted messages are acted on; other types return quietly, and a
     * JSONException from reading the type or the metadata is logged.
     */
    private void subscribeToNewMessageChannel(TargetedMessage message) {
        final TargetedMessage.NewChannelMetadata metadata;
        try {
            if(message.getMessageType() != TargetedMessage.TargetedMessageType.NEW_CHANNEL) {
                return;
            }
            metadata = (TargetedMessage.NewChannelMetadata) message.getMetadata();
        } catch (JSONException e) {
            CCLogger.error(TAG, "subscribeToNewMessageChannel", "Unable to handle targeted message = " + message, e);
            return;
        }
        new AsyncTask<TargetedMessage.NewChannelMetadata, Void, Void>() {
            @Override
            protected Void doInBackground(TargetedMessage.NewChannelMetadata... metadatas) {
                int attempts = 0;
                // Retry the subscription a few times, waiting a second between attempts.
                while (!serviceModel.subscribeWithMetaData(metadatas[0]) && attempts < 5) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        // Something external just interrupted this thread, just bail out
                        return null;
                    }
                    attempts++;
                }
                return null;
            }
        }.execute(metadata);
    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult result) {
    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult result) {
    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult result) {
    }

    @Override
    public void space(PubNub pubnub, PNSpaceResult result) {
    }

    @Override
    public void user(PubNub pubnub, PNUserResult result) {
    }

}
