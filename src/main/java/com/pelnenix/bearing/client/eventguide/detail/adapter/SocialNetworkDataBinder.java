/*
 * Renders a single item holding LinkedIn, Facebook and Twitter buttons for one entity and opens
 * the tapped network's URL. The constructor reads the entity oid, table name and three URLs from
 * the ISocialData model once and keeps them in fields. bindViewHolder shows only buttons whose URL
 * is non-empty and stores that URL in the button's tag; the shared click listener reads the tag
 * back, launches an intent for it, then logs an analytics action, with logSocialAction matching
 * the URL against the stored fields to name the network.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ISocialData;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.ArrayList;
import java.util.List;

/**
 * This is used to handle rendering of social network buttons
 */
public class SocialNetworkDataBinder extends RecyclerViewDataBinder<SocialNetworkDataBinder.ViewHolder> {

    /**
     * Entity identity sent with the analytics event; these two fields are not used for display.
     */
    String oid;
    String tableName;

    /**
     * Read once in the constructor; an empty or null value hides the matching button, and these
     * values are also how logSocialAction tells which network was tapped.
     */
    String linkedInUrl;
    String facebookUrl;
    String twitterUrl;
    private View.OnClickListener clickListener;

    public SocialNetworkDataBinder(RecyclerViewDataBindAdapter adapter, ISocialData model) {
        super(adapter);
        oid = model.getSocialDataEntityOid();
        tableName = model.getSocialDataEntityTableName();
        linkedInUrl = model.getLinkedinUrl();
        facebookUrl = model.getFacebookUrl();
        twitterUrl = model.getTwitterUrl();
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {

        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.person_detail_socialnetwork_buttons, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int i) {

        // Linked In
        if (TextUtils.isEmpty(linkedInUrl)) {

            holder.linkedInButton.setVisibility(View.GONE);

        } else {

            holder.linkedInButton.setVisibility(View.VISIBLE);
            // The URL in the tag is what the click handler opens, so the handler needs no
            // knowledge of which button was pressed.
            holder.linkedInButton.setTag(linkedInUrl);
            holder.linkedInButton.setOnClickListener(getOnClickListener());

        }

        // Facebook
        if (TextUtils.isEmpty(facebookUrl)) {

            holder.facebookButton.setVisibility(View.GONE);

        } else {

            holder.facebookButton.setVisibility(View.VISIBLE);
            holder.facebookButton.setTag(facebookUrl);
            holder.facebookButton.setOnClickListener(getOnClickListener());

        }

        // Twitter
        if (TextUtils.isEmpty(twitterUrl)) {

            holder.twitterButton.setVisibility(View.GONE);

        } else {

            holder.twitterButton.setVisibility(View.VISIBLE);
            holder.twitterButton.setTag(twitterUrl);
            holder.twitterButton.setOnClickListener(getOnClickListener());

        }

    }

    private View.OnClickListener getOnClickListener() {
        // Created lazily and shared by all three buttons.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tagObj = v.getTag();

                    // Views without a String tag are ignored, so no intent or analytics event is
                    // produced for them.
                    if (tagObj instanceof String) {

                        String url = (String) tagObj;

                        IntentBuilder intentBuilder = new IntentBuilder();

                        // A NullIntentException from building the intent is caught with no action,
                        // so the tap is still logged below even when nothing is launched.
                        try {

                            Context context = v.getContext();
                            Intent intent = intentBuilder.buildIntentFromUrl(context, url);
                            context.startActivity(intent);

                        } catch (NullIntentException e) {
                        }

                        // Track Social Action
                        logSocialAction(url);
                    }
                }
            };
        }

        return clickListener;
    }

    /**
     * Log the tapping of social network link
     */
    private void logSocialAction(String url) {

        TrackedParameterMap map = new TrackedParameterMap();
        map.put(TrackedParameterType.ACTION_CONTEXT, TrackedParameterContext.ACTION_CONTEXT_DETAIL);

        // Set Network Provider
        List<String> authProvider = new ArrayList<>(1);

        // The first match in LinkedIn, Facebook, Twitter order wins, so a URL equal to both
        // facebookUrl and twitterUrl is recorded as Facebook; a URL matching none leaves the list
        // empty, and the empty list is still put under NETWORK.
        if (url.equals(linkedInUrl)) {
            authProvider.add(TrackedParameterValue.AUTH_PROVIDER_LINKEDIN.toString());

        } else if (url.equals(facebookUrl)) {
            authProvider.add(TrackedParameterValue.AUTH_PROVIDER_FACEBOOK.toString());

        } else if (url.equals(twitterUrl)) {
            authProvider.add(TrackedParameterValue.AUTH_PROVIDER_TWITTER.toString());
        }

        // The provider goes in as a list of at most one element, which is why the list above is
        // sized 1.
        map.put(TrackedParameterType.NETWORK, authProvider);

        // Set Entity info (oid/table name)
        map.put(TrackedParameterType.ENTITY_RECORD_OID, oid);
        map.put(TrackedParameterType.ENTITY_TABLE_NAME, tableName);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, map);
    }

    @Override
    public int getItemCount() {
        // The whole button row is one item regardless of how many buttons are visible; with all
        // three URLs empty the item is still bound, just with every button gone.
        return 1;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        View linkedInButton;
        View facebookButton;
        View twitterButton;

        public ViewHolder(View v) {
            super(v);
            linkedInButton = v.findViewById(R.id.detail_linkedin_button);
            facebookButton = v.findViewById(R.id.detail_facebook_button);
            twitterButton = v.findViewById(R.id.detail_twitter_button);
        }
    }
}
