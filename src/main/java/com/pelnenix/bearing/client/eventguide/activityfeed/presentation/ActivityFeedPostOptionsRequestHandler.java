/*
 * Handles the options menu of an activity-feed post in two passes over the same request. On the
 * first pass it builds a list dialog whose labels depend on who posted the item and what the user
 * may do, stores the matching action keys on the request, and passes itself as the item listener.
 * When the request comes back with a dialog response, the chosen index selects an action key, and
 * the handler sends a message broadcast, opens a share chooser, hands off to the flag handler, or
 * deletes the post. Actions that need a signed-in user redirect to a login dialog instead.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.domain.ShareLogic;
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedPostOptionsRequestHandler extends RequestHandler
{
    /**
     * Rebuilds a handler from a Parcel through the private constructor, which restores state with
     * readFromParcel.
     */
    public static final Parcelable.Creator<ActivityFeedPostOptionsRequestHandler> CREATOR = new Parcelable.Creator<ActivityFeedPostOptionsRequestHandler>()
    {
        @Override
        public ActivityFeedPostOptionsRequestHandler createFromParcel(Parcel in)
        {
            return new ActivityFeedPostOptionsRequestHandler(in);
        }

        @Override
        public ActivityFeedPostOptionsRequestHandler[] newArray(int size)
        {
            return new ActivityFeedPostOptionsRequestHandler[size];
        }
    };

    public ActivityFeedPostOptionsRequestHandler() {
    }

    private ActivityFeedPostOptionsRequestHandler(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void executeRequest( Request request ) {
        // Requests of any other type are ignored without feedback.
        if ( !(request instanceof ActivityFeedPostOptionRequest) ) {
            return;
        }

        final ActivityFeedPostOptionRequest afPostOptionRequest = (ActivityFeedPostOptionRequest) request;

        if ( afPostOptionRequest.hasDialogResponded() ) {

            int index = afPostOptionRequest.getDialogResponse();
            // The index refers to the action list stored during the first pass. Because labels and
            // keys were added in step, position n of one always matches position n of the other.
            // Example: a user who cannot message but may share their own post sees [share,
            // delete], and index 1 gives "menuActionDelete".
            String menuAction = afPostOptionRequest.getMenuActionsList().get( index );

            // A key that matches no case does nothing.
            switch(menuAction) {
                case "menuActionSendMessage":
                    handleSendMessage(afPostOptionRequest);
                    break;
                case "menuActionShare":
                    handleShare(afPostOptionRequest);
                    break;
                case "menuActionFlag":
                    handleFlag(afPostOptionRequest);
                    break;
                case "menuActionDelete":
                    handleDelete(afPostOptionRequest);
                    break;
            }

        } else {
            showListDialog(afPostOptionRequest);
        }
    }

    private void showListDialog( ActivityFeedPostOptionRequest request ) {
        DefaultAlertDialogFragment.Builder builder = new DefaultAlertDialogFragment.Builder();
        builder.setTitle(R.string.activity_feed_post_post_options);

        // These two lists are kept parallel: every label added to one gets its action key at the
        // same index in the other.
        List<String> menuItemsList = new ArrayList<>();
        List<String> menuActionsList = new ArrayList<>();

        if(ShareLogic.canSendMessage(request.getActorIdent())){
            menuItemsList.add(ApplicationDelegate.getContext().getString(R.string.universal_send_direct_message));
            menuActionsList.add("menuActionSendMessage");
        }

        // Sharing is offered only for items of type "typePost", even if sharing is otherwise
        // allowed.
        if("typePost".equals(request.getType())){
            if(ShareLogic.canSharePost(request.getActorIdent())){
                menuItemsList.add(ApplicationDelegate.getContext().getString(R.string.detail_page_share_share_to_social));
                menuActionsList.add("menuActionShare");
            }
        }

        // The user's own post gets a delete option only when a feed item is present; in every
        // other case a flag option is shown, which relies on getFlaggableItem.
        if(ShareLogic.isPostedByUser(request.getActorIdent()) && request.getFeedItem() != null){
            menuItemsList.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_post_delete_post_button));
            menuActionsList.add("menuActionDelete");
        } else {
            // The label depends on whether the user has already flagged the item, but both labels
            // map to the same "menuActionFlag" key.
            if(request.getFlaggableItem().getFlagIncludesYou()){
                menuItemsList.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_flagged_dialog_flagged_button));
                menuActionsList.add("menuActionFlag");
            } else {
                menuItemsList.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_flag_dialog_flag_button));
                menuActionsList.add("menuActionFlag");
            }

        }

        builder.setItems(menuItemsList.toArray(new String[0]), this);
        // The action keys must be stored on the request before the dialog is shown, because the
        // second pass can read nothing but the index.
        request.setMenuActionsList(menuActionsList);
        builder.setMainRequest(request);

        Context context = ApplicationDelegate.getContext();
        // If the application context is not an ApplicationDelegate, no dialog appears and the
        // request is never answered.
        if ( context instanceof ApplicationDelegate ) {
            ((ApplicationDelegate)context).showDialog( builder.build(), DefaultAlertDialogFragment.TAG);
        }
    }

    private void handleSendMessage( ActivityFeedPostOptionRequest request ) {
        if(!AuthenticationHelper.isAuthenticated()){
            showLoginDialog(request);
        } else {
            Intent actionMessage;

            // A new conversation is composed only when group chat is enabled and no messages have
            // been exchanged with this receiver; otherwise the existing message flow is used.
            if(ApplicationSettings.isFeatureEnabled("group_chat")
                && !MessagingHelper.hasExchangedMessages(request.getMessageReceiverOid())){
                actionMessage = new Intent("com.pelnenix.activityfeed.composeNewMessage");
            } else{
                actionMessage = new Intent("com.pelnenix.activityfeed.sendMessageItem");
            }
            actionMessage.putExtra("messageReceiverOid", request.getMessageReceiverOid());
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(actionMessage);
        }
    }

    private void handleShare( ActivityFeedPostOptionRequest request ) {
        FeedItem feedItem = request.getFeedItem();

        BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.SOCIAL_SHARE);

        FeedItem.FeedItemObject feedItemObject = feedItem.getObject();
        // A feed item without an object yields a null UUID, which is still passed to the share
        // intent.
        String feedItemUUID = feedItemObject != null ? feedItemObject.getOid() : null;

        Intent appChooser = ShareLogic.getAppChooserShareIntent(ApplicationDelegate.getContext().getString(R.string.detail_page_share_social_share), feedItemUUID, feedItem, request.getMetricsContext());
        // NEW_TASK is required because the chooser is started from the application context rather
        // than from an activity.
        appChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ApplicationDelegate.getContext().startActivity(appChooser);
    }

    private void handleFlag( ActivityFeedPostOptionRequest request ) {
        if(!AuthenticationHelper.isAuthenticated()){
            showLoginDialog(request);
        } else {
            // The option index from this menu is cleared before the same request object is handed
            // to the flag handler.
            request.clearDialogResponse();
            new ActivityFeedFlagRequestHandler().executeRequest(request);
        }
    }

    private void handleDelete( ActivityFeedPostOptionRequest request ) {
        // Without a selected event or a post oid, the method returns before sending the request or
        // the broadcast.
        String eventOid = Event.getSelectedEventOid();
        if ( eventOid == null ) {
            return;
        }

        String postOid = request.getFeedItemOid();
        if(postOid == null) {
            return;
        }

        CompassUriBuilder deleteFeedPost = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ACTIVITY_FEED_POST)
                .appendPath(postOid);

        CompassHttpClient client = CompassHttpClient.getInstance();
        // The delete request is marked retryable under the event oid and dispatched with no
        // callback, so the removal broadcast below does not depend on the server's reply.
        client.delete(
                deleteFeedPost.toString(),
                null,
                null)
                .retryable( eventOid )
                .dispatch( null );

        Intent deleteFeedItemIntent = new Intent("com.pelnenix.activityfeed.feedItemDeleted");
        deleteFeedItemIntent.putExtra("changedFeedItemDeleted", request.getFeedItem());
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(deleteFeedItemIntent);
    }

    private void showLoginDialog( ActivityFeedPostOptionRequest request ) {
        LoginRequiredRequestHandler handler = new LoginRequiredRequestHandler();
        // This dialog type chooses which login prompt the shared login handler shows before the
        // request can go ahead.
        handler.setLoginRequiredDialogType("sessionSchedulingDialog-general-login-required");
        handler.executeRequest(request);
    }
}
