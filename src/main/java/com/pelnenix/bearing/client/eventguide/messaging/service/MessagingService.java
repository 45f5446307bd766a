package com.pelnenix.bearing.client.eventguide.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.eventguide.messaging.LocalMessageHistoryUtils;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingAPI;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingCredentials;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.callback.SubPnCallback;
import com.pelnenix.bearing.client.eventguide.messaging.filter.MessageHistoryFilter;
import com.pelnenix.bearing.client.eventguide.messaging.filter.MessageHistoryFilterFactory;
import com.pelnenix.bearing.client.eventguide.messaging.model.FilterMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingServiceModel;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bound service that keeps the user's PubNub connection for attendee messaging. Clients talk to
 * it through a {@link Messenger} (see MessagingServiceConnection for the message codes): it sends
 * messages, fetches channel histories and forwards the messages it receives to the clients registered
 * for their channel.
 */
public class MessagingService extends Service
{
    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * Told of every message received on a subscribed channel.
     */
    public interface IOnMessageReceived
    {
        void onMessageReceived( com.pelnenix.bearing.client.eventguide.messaging.model.Message message, String channel );
    }

    private static PubNub pubnub;

    private final MessagingServiceModel serviceModel = new MessagingServiceModel();
    private HandlerThread workerThread;
    private Messenger messenger;
    private MessagingSubscriptions subscriptions;
    /** The channel of the conversation on screen; its messages are read at once. */
    private String openDirectChannel;

    /**
     * @return the PubNub connection of the running service, or null when messaging is not started
     */
    public static synchronized PubNub getPubNub()
    {
        return pubnub;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        workerThread = new HandlerThread( TAG );
        workerThread.start();
        messenger = new Messenger( new IncomingHandler( workerThread.getLooper() ) );
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy()
    {
        stopPubnub();
        serviceModel.clearClients();
        workerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Handles the clients' requests off the main thread, one at a time.
     */
    private class IncomingHandler extends Handler
    {
        IncomingHandler( Looper looper )
        {
            super( looper );
        }

        @Override
        public void handleMessage( Message msg )
        {
            switch ( msg.what )
            {
                case 100:
                    publish( (com.pelnenix.bearing.client.eventguide.messaging.model.Message) msg.obj );
                    break;
                case 101:
                    fetchHistory( (FilterMessage) msg.obj, msg.replyTo );
                    break;
                case 102:
                    serviceModel.registerClient( (String) msg.obj, msg.replyTo );
                    if ( msg.obj != null )
                    {
                        reply( msg.replyTo, 115, msg.obj );
                    }
                    break;
                case 103:
                    serviceModel.unregisterClient( (String) msg.obj, msg.replyTo );
                    break;
                case 110:
                    subscribe( (String) msg.obj );
                    break;
                case 112:
                    startPubnub( msg.replyTo );
                    break;
                case 117:
                    unsubscribe( (String) msg.obj );
                    break;
                case 118:
                    markRead( (com.pelnenix.bearing.client.eventguide.messaging.model.Message) msg.obj );
                    break;
                case 121:
                    stopPubnub();
                    break;
                case 122:
                    openDirectChannel = (String) msg.obj;
                    break;
                case 123:
                    openDirectChannel = null;
                    break;
                case 124:
                    fetchLastMessageHistories( msg.replyTo );
                    break;
                case 126:
                    PendingNotificationsCount.getInstance().reset( (String) msg.obj );
                    LocalBroadcastManager.getInstance( MessagingService.this ).sendBroadcast( new Intent( "com.pelnenix.unreadMessages" ) );
                    break;
                default:
                    super.handleMessage( msg );
            }
        }
    }

    /**
     * Connects to PubNub with the user's messaging credentials and subscribes to the user's channels;
     * tells the client when the connection is ready, or that messaging is not available.
     */
    private void startPubnub( Messenger client )
    {
        if ( getPubNub() == null )
        {
            subscriptions = new MessagingAPI().getSubscriptions();
            MessagingCredentials credentials = subscriptions != null ? subscriptions.getCredentials() : null;
            if ( credentials == null || credentials.getSubscribeKey() == null )
            {
                reply( client, 125, null );
                return;
            }
            PNConfiguration configuration = new PNConfiguration();
            configuration.setPublishKey( credentials.getPublishKey() );
            configuration.setSubscribeKey( credentials.getSubscribeKey() );
            configuration.setAuthKey( credentials.getAuthKey() );
            configuration.setUuid( User.getInstance().getOid() );
            configuration.setSecure( true );
            String origin = AppSetting.settingValueForName( "pubnub_origin" );
            if ( !TextUtils.isEmpty( origin ) )
            {
                configuration.setOrigin( origin );
            }

            PubNub newPubnub = new PubNub( configuration );
            newPubnub.addListener( new SubPnCallback( serviceModel, this::onMessageReceived, client ) );
            List<String> channels = new ArrayList<>( subscriptions.getChannels().keySet() );
            if ( subscriptions.getTargetedChannel() != null )
            {
                channels.add( subscriptions.getTargetedChannel() );
            }
            if ( !channels.isEmpty() )
            {
                newPubnub.subscribe().channels( channels ).execute();
            }
            synchronized ( MessagingService.class )
            {
                pubnub = newPubnub;
            }
        }
        reply( client, 116, null );
    }

    private void stopPubnub()
    {
        PubNub current;
        synchronized ( MessagingService.class )
        {
            current = pubnub;
            pubnub = null;
        }
        if ( current != null )
        {
            current.unsubscribeAll();
            current.destroy();
        }
    }

    private void subscribe( String channel )
    {
        PubNub current = getPubNub();
        if ( current != null && channel != null )
        {
            current.subscribe().channels( Collections.singletonList( channel ) ).execute();
        }
    }

    private void unsubscribe( String channel )
    {
        PubNub current = getPubNub();
        if ( current != null && channel != null )
        {
            current.unsubscribe().channels( Collections.singletonList( channel ) ).execute();
        }
    }

    private void publish( final com.pelnenix.bearing.client.eventguide.messaging.model.Message message )
    {
        PubNub current = getPubNub();
        if ( current == null || message == null )
        {
            CCLogger.warn( TAG, "publish", "Unable to send message - messaging is not started." );
            return;
        }
        current.publish().channel( message.getChannel() ).message( message ).async( new PNCallback<PNPublishResult>()
        {
            @Override
            public void onResponse( PNPublishResult result, PNStatus status )
            {
                if ( status.isError() )
                {
                    CCLogger.error( TAG, "publish", "Unable to send message to channel " + message.getChannel() );
                }
            }
        } );
    }

    /**
     * A message received on the conversation on screen is read at once and kept in the channel's history on the
     * device; on any other channel it is unread, which the app is told.
     */
    private void onMessageReceived( com.pelnenix.bearing.client.eventguide.messaging.model.Message message, String channel )
    {
        if ( channel.equals( openDirectChannel ) )
        {
            keepInLocalHistory( message, channel );
        }
        else
        {
            PendingNotificationsCount.getInstance().increment( channel );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent( "com.pelnenix.unreadMessages" ) );
        }
    }

    /**
     * The user has read the message: it goes into its channel's history on the device, which is what the inbox
     * counts as read, and the app is told to recount the unread messages.
     */
    private void markRead( com.pelnenix.bearing.client.eventguide.messaging.model.Message message )
    {
        if ( message == null || message.getChannel() == null )
        {
            return;
        }
        keepInLocalHistory( message, message.getChannel() );
        PendingNotificationsCount.getInstance().reset( message.getChannel() );
        LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent( "com.pelnenix.unreadMessages" ) );
    }

    private static void keepInLocalHistory( com.pelnenix.bearing.client.eventguide.messaging.model.Message message, String channel )
    {
        MessageHistory history = LocalMessageHistoryUtils.loadLocalHistory( channel );
        if ( history == null )
        {
            history = MessageHistory.emptyHistory( channel );
        }
        if ( !history.contains( message ) )
        {
            history.add( message );
            LocalMessageHistoryUtils.saveLocalHistory( history );
        }
    }

    private void fetchLastMessageHistories( Messenger client )
    {
        // the inbox lists the user's channels as the server has them now, with those begun since PubNub started
        MessagingSubscriptions current = new MessagingAPI().getSubscriptions();
        if ( current != null && current.getCredentials() != null )
        {
            subscriptions = current;
        }
        if ( subscriptions == null )
        {
            reply( client, 125, null );
            return;
        }
        Map<String, MessagingChannel> channels = subscriptions.getChannels();
        for ( MessagingChannel channel : channels.values() )
        {
            fetchHistory( channel, 2, channels.size(), client );
        }
        if ( channels.isEmpty() )
        {
            reply( client, 105, null );
        }
    }

    private void fetchHistory( FilterMessage request, Messenger client )
    {
        MessagingChannel channel = subscriptions != null ? subscriptions.getChannels().get( request.channel ) : null;
        if ( channel == null )
        {
            channel = new MessagingChannel( request.channel, null, null );
        }
        fetchHistory( channel, request.filterType, 1, client );
    }

    /**
     * Fetches the part of the channel's history the filter type asks for, page by page (newest first),
     * and sends it to the client.
     */
    private void fetchHistory( MessagingChannel channel, int filterType, int totalChannels, Messenger client )
    {
        PubNub current = getPubNub();
        MessageHistoryFilter filter = MessageHistoryFilterFactory.filterFromType( channel, filterType );
        if ( current == null || filter == null )
        {
            reply( client, 107, channel.getName() );
            return;
        }
        try
        {
            List<JSONObject> messages = new ArrayList<>();
            Long pageStart = null;
            long startToken = 0;
            long endToken = 0;
            while ( true )
            {
                PNHistoryResult page = current.history().channel( channel.getName() ).count( filter.getCount() )
                        .start( pageStart ).end( filter.getEndToken() >= 0 ? filter.getEndToken() : null ).sync();
                List<JSONObject> pageMessages = new ArrayList<>();
                for ( PNHistoryItemResult item : page.getMessages() )
                {
                    if ( item.getEntry() != null && item.getEntry().isJsonObject() )
                    {
                        pageMessages.add( new JSONObject( item.getEntry().toString() ) );
                    }
                }
                messages.addAll( 0, pageMessages );
                if ( endToken == 0 )
                {
                    endToken = page.getEndTimetoken() != null ? page.getEndTimetoken() : 0;
                }
                startToken = page.getStartTimetoken() != null ? page.getStartTimetoken() : startToken;
                if ( page.getMessages().isEmpty() || !filter.shouldFetchMore( page.getMessages().size(), startToken ) )
                {
                    break;
                }
                pageStart = startToken;
            }
            MessageHistory history = new MessageHistory( channel.getName(),
                    "[" + new JSONArray( messages ) + "," + startToken + "," + endToken + "]" );
            reply( client, 105, new HistoryMessage( filterType, history, channel, totalChannels ) );
        }
        catch ( PubNubException | JSONException e )
        {
            CCLogger.error( TAG, "fetchHistory", "Unable to fetch the history of channel " + channel.getName(), e );
            reply( client, 107, channel.getName() );
        }
    }

    private static void reply( Messenger client, int what, Object obj )
    {
        if ( client == null )
        {
            return;
        }
        try
        {
            client.send( Message.obtain( null, what, obj ) );
        }
        catch ( RemoteException e )
        {
            CCLogger.error( TAG, "reply", "Unable to answer the messaging client.", e );
        }
    }
}
