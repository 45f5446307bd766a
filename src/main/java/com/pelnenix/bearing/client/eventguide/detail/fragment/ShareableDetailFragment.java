/*
 * Adds a share action to detail fragments of sync objects. The options menu shows the share item
 * only when a per-fragment flag and an OpenedEvent check both pass. The flag is set in
 * buildOtherObjects, either from SocialSharingHandler or from the saved bundle, and it is cleared
 * when fetching ends without a data model. Tapping share opens a three-row list dialog (in-app
 * social post, email, system app chooser) if the selected event allows external sharing; otherwise
 * it goes straight to the in-app social post screen. The email and app-chooser paths also send
 * analytics.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCUserActionFact;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all fragments that can be shared through intents.
 *
 * It adds an option to display and handle the share action.
 */
public abstract class ShareableDetailFragment<T extends SyncObject> extends DetailFragment<T> {

    /**
     * Created in onCreate and used only by openAppChooser to build the system chooser intent.
     */
    private SocialSharingHandler socialSharingHandler;
    /**
     * Gates the share menu item. It is written by buildOtherObjects and
     * onFinishFetchingAllRelatedObjects and saved under "social_sharing_state".
     */
    private boolean isSocialSharingEnabledForEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment can find an earlier list dialog in the fragment manager, so
        // only then does it get a delegate from this new instance.
        if (savedInstanceState != null) {
            restoreDialogFragmentListeners();
        }
        socialSharingHandler = new SocialSharingHandler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A fresh OpenedEvent is built on every menu pass, and the share item is added only when
        // both it and the flag allow social sharing.
        OpenedEvent openedEvent = new OpenedEvent();
        if (isSocialSharingEnabledForEvent && openedEvent.isAllSocialEnabled()) {
            // show share menu
            inflater.inflate(R.menu.detail_fragment_shared, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // action_share comes from the detail_fragment_shared menu; every other item id is
            // passed to the superclass.
            case R.id.action_share:
                onShare();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For use by subclasses to determine whether sharing via social networks is enabled.
     */
    protected boolean isSocialSharingEnabledForEvent() {
        return this.isSocialSharingEnabledForEvent;
    }

    private void onShare() {
        // With no selected event, tapping share does nothing.
        Event selectedEvent = Event.getSelectedEvent();
        if(selectedEvent == null) {
            return;
        }

        // The rows of R.array.social_share_options are matched by index in createListener: 0 is
        // in-app, 1 is email and 2 is other apps.
        if (selectedEvent.featureEnabled(Event.Feature.EXTERNAL_SHARING)) {
            // send a list dialog allowing user to select Crowd Compass, other app, or email
            ListDialogFragment.ListDialogOnClickListenerDelegate listener = getDialogListItemOnClickListenerDelegate();
            ListDialogFragment listDialog = ListDialogFragment.buildDialog(R.string.detail_page_share_title,
                    R.array.social_share_options, ListDialogFragment.ChoiceMode.NONE);
            listDialog.setDialogOnClickDelegate(listener);
            listDialog.show(getFragmentManager());
        } else { // just handle crowd compass internal sharing
            showShareDialog(SharedItem.build(this.getTableName(), this.getOid(), CompassItem.ShareType.ENTITY));
        }
    }


    protected void showShareDialog(SharedItem item) {

        // If the base class reports this action as redirected, no social post screen is started.
        if(actionRedirected(SyncableAction.SHARE_TO_COMPASS_ITEM))
            return;

        //Start the Social Post intent
        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://socialpost");
        final String shareUri = builder.toString();
        IntentBuilder intentBuilder = new IntentBuilder();
        Intent shareIntent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), shareUri);
        shareIntent.putExtra("entity_table_name", item.getEntityTableName());
        shareIntent.putExtra("entity_oid", item.getEntityOid());
        shareIntent.putExtra("photo_uri", item.getImagePath());
        shareIntent.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(), TrackedParameterContext.ACTION_CONTEXT_DETAIL.toString());
        startActivity(shareIntent);
    }

    /*  Restore DialogFragment listener after refreshing Activity/Fragment.
    *  The listener is re-assigned to the recreated DialogFragment instance.
    */
    private void restoreDialogFragmentListeners() {
        // The instanceof test skips both a missing fragment (null) and any other fragment stored
        // under the "alertDialog" tag.
        Fragment frag = getFragmentManager().findFragmentByTag("alertDialog");
        if (frag instanceof ListDialogFragment) {
            ListDialogFragment listDialogFragment = (ListDialogFragment) frag;
            final ListDialogFragment.ListDialogOnClickListenerDelegate listener = getDialogListItemOnClickListenerDelegate();
            listDialogFragment.setDialogOnClickDelegate(listener);
        }
    }

    /**
     * Override this method in case a different delegate is needed
     */
    protected ListDialogFragment.ListDialogOnClickListenerDelegate getDialogListItemOnClickListenerDelegate() {
        // Both onShare and restoreDialogFragmentListeners call this, so an override applies to a
        // first-shown dialog and to a restored one alike.
        return createListener();
    }

    protected void sendEmailIntent() {
        Event selectedEvent = Event.getSelectedEvent();
        if(selectedEvent == null) {
            return;
        }

        // The same detail-page URL is used as the anchor target and is appended again as plain
        // text after two line breaks. The subject format gets the selected event's name, and the
        // body format gets the anchor.
        String webUrl = CompassUriBuilder.buildOEGDetailPageUrl(getTableName(), getOid());
        String subject = String.format(getString(R.string.social_share_email_subject), selectedEvent.getName());
        String link = "<a href=\"" + webUrl + "\">" + getDetailContentTitle() + "</a>";
        String body = String.format(getString(R.string.social_share_email_body), link) + "<br><br>" + webUrl;
        Intent emailIntent = new IntentBuilder().getEmailShareIntent(getString(R.string.universal_action_chooser), subject, body);
        startActivity(emailIntent);
        // Logging runs right after the chooser starts, whether or not the user actually sends the
        // email.
        logShareViaEmail();
    }

    private void logShareViaEmail() {
        TrackedParameterMap params = new TrackedParameterMap();
        params.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        params.put(TrackedParameterType.ENTITY_TABLE_NAME, getTableName());
        params.put(TrackedParameterType.ENTITY_RECORD_OID, getOid());

        // NETWORK takes a list; here it holds one entry, the email provider value.
        List<String> networks = new ArrayList<>(1);
        networks.add(TrackedParameterValue.AUTH_PROVIDER_EMAIL.toString());
        params.put(TrackedParameterType.NETWORK, networks);
        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, params);

        // The fact is passed as a supplier, so it is built only when trackFact calls it.
        CCAnalyticsExtentions.trackFact(() -> new CCUserActionFact("share", "email", this.getTableName(), "detail", this.getOid(), null, null));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // buildOtherObjects reads this back on recreation, so a flag cleared after a deleted
        // object stays cleared.
        bundle.putBoolean("social_sharing_state", this.isSocialSharingEnabledForEvent);
    }

    /**
     * Builds other objects for the fragment.
     *
     * @param savedInstanceState A reference to Bundle received from the caller.
     */
    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        // On first creation the flag comes from the handler's current state; on recreation the
        // saved value is reused so the menu does not change.
        if (savedInstanceState == null) {
            // NOTE: isSocialSharingDisabledOrUserBlocked might be true if we happen to be sharing & 
            // the user heads back to the event detail page before sharing finishes.
            isSocialSharingEnabledForEvent = !SocialSharingHandler.isSharingDisabledOrUserBlocked();
        } else {
            isSocialSharingEnabledForEvent = savedInstanceState.getBoolean("social_sharing_state");
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        FragmentActivity parentActivity = getActivity();
        if(parentActivity != null) {
            // A null data model after fetching is treated as a deleted object, and sharing is
            // turned off. Nothing here turns it back on.
            if (getDataModel() == null) {
                // The current object doesn't exist so it's been deleted. Disable everything that isn't always available.
            	isSocialSharingEnabledForEvent = false;
            }
            // This makes onCreateOptionsMenu run again, so the share item follows the updated
            // flag.
            parentActivity.supportInvalidateOptionsMenu();
        }
    }

    /**********************************************************************************************
     * START -- Social Sharing Methods
     **********************************************************************************************/

    /**
     * Triggers the social share player action, then starts the system app chooser and lets
     * the user choose an app to share with.
     */
    public void onShareWithApps(String shareUrl, Map<String, String> params) {
        // The player action is broadcast before the chooser opens, whether or not the user then
        // picks an app.
        BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.SOCIAL_SHARE);

        openAppChooser(shareUrl, params);
    }

    private void openAppChooser(String shareUrl, Map<String, String> params) {
        startActivity(socialSharingHandler.getAppChooserShareIntent(
                getString(R.string.detail_page_share_social_share),
                shareUrl,
                params));
    }

    /**
     * Each call returns a new anonymous delegate bound to this fragment instance, which is why
     * restoring after recreation makes a new one.
     */
    private ListDialogFragment.ListDialogOnClickListenerDelegate createListener() {
        return new ListDialogFragment.ListDialogOnClickListenerDelegate() {

            @Override
            public void doSingleChoiceClick(ListDialogFragment fragment, int which) {
                // which is the index of the tapped row; any index other than 0, 1 or 2 is ignored.
                switch (which) {
                    case 0: // Share within Compass
                        SharedItem sharedItem = SharedItem.build(ShareableDetailFragment.this.getTableName(), ShareableDetailFragment.this.getOid(), CompassItem.ShareType.ENTITY);
                        showShareDialog(sharedItem);
                        break;
                    case 1: // Open email
                    	sendEmailIntent();
                        break;
                    case 2: // Fire a share intent to other apps in addition to Compass
                        // This is the same web detail URL that the email path links to.
                        String shareUrl = CompassUriBuilder.buildOEGDetailPageUrl(getTableName(), getOid());

                        //Builds tracking params
                        Map<String, String> trackingFacetedParameters = new HashMap<String, String>();
                        // The keys are the string forms of the tracked parameter types, matching
                        // the String map that the chooser intent takes.
                        trackingFacetedParameters.put(TrackedParameterType.ENTITY_TABLE_NAME.toString(),
                                getTableName());
                        trackingFacetedParameters.put(TrackedParameterType.ENTITY_RECORD_OID.toString(),
                                getOid());
                        trackingFacetedParameters.put(TrackedParameterType.ACTION_CONTEXT.toString(),
                                TrackedParameterContext.ACTION_CONTEXT_DETAIL.toString());

                        onShareWithApps(shareUrl, trackingFacetedParameters);
                        break;
                }
            }
        };
    }


    /**********************************************************************************************
     * END -- Social Sharing Methods
     **********************************************************************************************/

}
