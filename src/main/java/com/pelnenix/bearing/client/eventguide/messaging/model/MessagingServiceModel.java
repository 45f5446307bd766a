package com.pelnenix.bearing.client.eventguide.messaging.model;

import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.util.CCLogger;
import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An in memory store of remote messaging clients.
 */

public class MessagingServiceModel {

    private final static String TAG = MessagingServiceModel.class.getSimpleName();

    private final Map<String, Messenger> filteredClients = new HashMap<>(); //Key is channel name
    private final List<Messenger> globalClients = new ArrayList<>();

    /**
     * Returns the client associated with the given channel name along with all global clients,
     * or all clients if the channel name is null
     * @param channelName
     * @return
     */
    public List<Messenger> getClientsForChannel(String channelName) {
        List<Messenger> clientsForChannel = new ArrayList<>();

        if (!globalClients.isEmpty()) {
            clientsForChannel.addAll(globalClients);
        }

        if (channelName != null) {
            Messenger messenger = filteredClients.get(channelName);
            if (messenger != null) {
                clientsForChannel.add(messenger);
            }
        } else {
            clientsForChannel.addAll(filteredClients.values());
        }

        return clientsForChannel;
    }

    /**
     * Registers a client for messages on specific channels and notifies it of each
     * registration.
     * @param channels
     * @param messenger
     */
    public void registerClient(List<String> channels, Messenger messenger) {
        for (String channelName : channels) {
            filteredClients.put(channelName, messenger);

            if (messenger != null) {
                try {
                    messenger.send(android.os.Message.obtain(null,
                            115, channelName));
                } catch (RemoteException e) {
                    CCLogger.error(TAG, "registerClient", "Unable to send register success to to remote client.", e);
                    unregisterClient(channelName, messenger);
                }
            }
        }
    }

    /**
     * Registers a remote client given a channel name, or as a global client if the name is empty
     * @param channelName the name of the channel to register this client for
     * @param messenger a handler of the remote client
     */
    public void registerClient(String channelName, Messenger messenger) {
        if(TextUtils.isEmpty(channelName)) {
            if(!globalClients.contains(messenger)) {
                globalClients.add(messenger);
            }
        } else {
            Messenger previous = filteredClients.remove(channelName);
            if (previous != null && previous != messenger) {
                CCLogger.warn(TAG, "registerClient: ", "replacing client for channel=" + channelName);
            }
            filteredClients.put(channelName, messenger);
        }

        try {
            messenger.send(android.os.Message.obtain(null,
                    115, channelName));
        } catch (RemoteException e) {
            CCLogger.error(TAG, "registerClient", "Unable to send register success to to remote client.", e);
            unregisterClient(channelName, messenger);
        }
    }

    /**
     * Unregisters the specified remote client.
     * @param channelName The name of channel to unregister this client for
     * @param messenger a handler of the remote client
     * @return true of this messenger in this channelName was unregistered, otherwise false.
     */
    public boolean unregisterClient(String channelName, Messenger messenger) {
        boolean removed = globalClients.remove(messenger);

        Messenger mes = filteredClients.get(channelName);

        if (mes == messenger) {
            if (!removed) {
                if (filteredClients.remove(channelName) != null) {
                    removed = true;
                }
            }
        }
        else {
            return removed;
        }

        return removed;
    }

    /**
     * Removes any and all Messengers that have been previously registered.
     */
    public void clearClients() {
        filteredClients.clear();
        globalClients.clear();
    }

    /**
     * Subscribes to the channel of a conversation just opened with the user (announced by a targeted message).
     * @param metadata the new channel
     * @return false when messaging is not started (yet), so the caller may try again
     */
    public boolean subscribeWithMetaData(TargetedMessage.NewChannelMetadata metadata) {
        PubNub pubnub = MessagingService.getPubNub();
        MessagingChannel channel = metadata != null ? metadata.getChannel() : null;
        if (pubnub == null || channel == null || TextUtils.isEmpty(channel.getName())) {
            return false;
        }
        pubnub.subscribe().channels(Collections.singletonList(channel.getName())).execute();
        return true;
    }
}
