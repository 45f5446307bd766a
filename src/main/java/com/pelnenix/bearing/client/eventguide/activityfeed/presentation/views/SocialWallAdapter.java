/*
 * A RecyclerView adapter that shows social wall posts read from a Cursor, plus one optional
 * trailing loading-spinner row. Each cursor row's "object" column is parsed into a
 * SocialWallItemObject. getItemViewType returns a layout resource id per row, and
 * onCreateViewHolder inflates that id and picks the matching holder subclass. onBindViewHolder
 * parses the row again, hands it to the holder and stores the post link as the view's tag, which
 * one shared click listener reads to open http or https links. Callers change the data through
 * swapCursor and setHasMore so that RecyclerView is notified.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SocialWallItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;

public class SocialWallAdapter extends RecyclerView.Adapter<SocialWallAdapter.ViewHolder> {

    /**
     * May be null, in which case the adapter shows no post rows and only the spinner row if
     * hasMore is set.
     */
    private Cursor cursor;
    /**
     * When true, one extra row after the last cursor row holds the loading spinner.
     */
    private boolean hasMore;
    /**
     * Created lazily by getOnClickListener and shared by every post row.
     */
    private View.OnClickListener onClickListener;

    public SocialWallAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    @SuppressWarnings("ResourceType")
    public SocialWallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself a layout resource id from getItemViewType, so it is inflated
        // directly; attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        ViewHolder viewHolder;
        switch (viewType) {
            case R.layout.sw_photo_post_item:
                viewHolder = new PhotoPostViewHolder(view);
                break;
            case R.layout.sw_text_post_item:
                viewHolder = new TextPostViewHolder(view);
                break;
            // Any id other than the two post layouts, in practice sw_load_more_spinner, gets a
            // LoadingIndicatorViewHolder.
            default:
                viewHolder = new LoadingIndicatorViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SocialWallAdapter.ViewHolder viewHolder, int position) {
        // Null for the spinner row because its position is past the cursor rows; for example, with
        // 5 cursor rows and hasMore set, position 5 yields null, so that row is made
        // non-clickable.
        SocialWallItem.SocialWallItemObject socialWallItemObject = getItemAtPosition(position);
        if (socialWallItemObject != null) {
            viewHolder.bindSocialPostData(socialWallItemObject);
            viewHolder.itemView.setClickable(true);
            // The link travels on the tag so that the single shared listener can find it from the
            // clicked view; a null link leaves a tag that the listener's String check rejects.
            viewHolder.itemView.setTag(socialWallItemObject.getLink());
            viewHolder.itemView.setOnClickListener(getOnClickListener());
        } else {
            viewHolder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Cursor rows plus one for the spinner, so 5 rows with hasMore set give 6.
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (hasMore) {
            count++;
        }
        return count;
    }

    public void swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        // FIXME to speed this up we can use diff utils for finer grain refresh
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        // Returning early avoids announcing an insert or removal for a spinner row that did not
        // change.
        if (this.hasMore == hasMore) {
            return;
        }
        this.hasMore = hasMore;
        // the loading spinner is the row after the last item
        int spinnerPosition = hasMore ? getItemCount() - 1 : getItemCount();
        if (hasMore) {
            notifyItemInserted(spinnerPosition);
        } else {
            notifyItemRemoved(spinnerPosition);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Allows adapter to change which layout it is using for each post
     */
    @Override
    public int getItemViewType(int position) {
        // Checked before touching the cursor because the cursor has no row at the spinner
        // position.
        if (hasMore && position == getItemCount() - 1) {
            return R.layout.sw_load_more_spinner;
        }
        cursor.moveToPosition(position);
        SocialWallItem.SocialWallItemObject socialWallItemObject = getItemAtPosition(position);
        // Only a non-empty imageUrl selects the photo layout; a null item or a missing image falls
        // through to the text layout.
        if (socialWallItemObject != null && !TextUtils.isEmpty(socialWallItemObject.getImageUrl())) {
            return R.layout.sw_photo_post_item;
        }
        return R.layout.sw_text_post_item;
    }

    /**
     * Returns null when the cursor is null or the position is at or past its row count; otherwise
     * it moves the cursor and parses a fresh object on each call.
     */
    private SocialWallItem.SocialWallItemObject getItemAtPosition(int position) {
        SocialWallItem.SocialWallItemObject socialWallItemObject = null;
        if (cursor != null && cursor.getCount() > position) {
            cursor.moveToPosition(position);
            socialWallItemObject = new SocialWallItem.SocialWallItemObject(cursor.getString(cursor.getColumnIndex("object")));
        }
        return socialWallItemObject;
    }

    public View.OnClickListener getOnClickListener() {
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a non-empty String tag that is an http or https URL leads anywhere;
                    // other schemes are ignored without logging.
                    if (view.getTag() instanceof String) {
                        String url = (String) view.getTag();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        Context context = view.getContext();
                        IntentBuilder intentBuilder = new IntentBuilder();

                        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                            // The analytics event is logged before the intent is built, so it is
                            // recorded even if no activity starts.
                            AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_SOCIAL_WALL, "", url);
                            try {
                                context.startActivity(intentBuilder.buildIntentFromUrl(context, url));
                            } catch (NullIntentException e) {
                                // Best attempt to crack an intent failed
                            }
                        }
                    }
                }
            };
        }
        return onClickListener;
    }

    /**
     * Common base so the adapter can bind every row type through one call; subclasses find their
     * child views once, in the constructor.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public abstract void bindSocialPostData(SocialWallItem.SocialWallItemObject socialWallItemObject);
    }

    public static class PhotoPostViewHolder extends ViewHolder {

        ImageView socialMediaLogo;
        ImageView photo;
        View defaultImage;
        View gradient;
        private static final String TAG = PhotoPostViewHolder.class.getSimpleName();

        public PhotoPostViewHolder(View view) {
            super(view);
            gradient = view.findViewById(R.id.gradient);
            defaultImage = view.findViewById(R.id.default_image);
            photo = (ImageView) view.findViewById(R.id.post_image);
            socialMediaLogo = (ImageView) view.findViewById(R.id.social_media_logo);
        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject socialWallItemObject) {
            // Holders are recycled, so the placeholder state is restored first; otherwise the
            // previous post's photo and logo would show until the new image loads.
            defaultImage.setVisibility(View.VISIBLE);
            gradient.setVisibility(View.GONE);
            socialMediaLogo.setVisibility(View.GONE);
            photo.setImageDrawable(null);

            // Preference order: the high-res thumbnail, but only when BucketUtil.isHighResBucket()
            // is true, then the low-res thumbnail, then imageUrl; if all are empty, nothing loads
            // and the default image stays.
            String imageUrl = null;
            if (!TextUtils.isEmpty(socialWallItemObject.getThumbnailHighRes()) && BucketUtil.isHighResBucket()) {
                imageUrl = socialWallItemObject.getThumbnailHighRes();
            } else if (!TextUtils.isEmpty(socialWallItemObject.getThumbnailLowRes())) {
                imageUrl = socialWallItemObject.getThumbnailLowRes();
            } else if (!TextUtils.isEmpty(socialWallItemObject.getImageUrl())){
                imageUrl = socialWallItemObject.getImageUrl();
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    // The placeholder is swapped for the photo, and the gradient and logo appear,
                    // only once the image has actually loaded.
                    ImageLoader.loadImage(new DrawableImageViewTarget(photo) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            defaultImage.setVisibility(View.GONE);
                            gradient.setVisibility(View.VISIBLE);
                            socialMediaLogo.setVisibility(View.VISIBLE);
                        }
                    }, imageUrl);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "error loading image at " + socialWallItemObject.getImageUrl() + "\nencounter exception: " + e.getMessage());
                }
            }

            int logoId;
            FeedItem.ObjectType type = socialWallItemObject.getObjectType();
            // Flickr and Instagram have their own logos; every other type uses the white Twitter
            // logo, which sits on the photo.
            switch (type) {
                case FLICKR:
                    logoId = R.drawable.sw_flickr_logo;
                    break;
                case INSTAGRAM:
                    logoId = R.drawable.sw_instagram_logo;
                    break;
                default:
                    logoId = R.drawable.sw_twitter_logo_white;
                    break;
            }
            socialMediaLogo.setImageResource(logoId);
        }
    }

    public static class TextPostViewHolder extends ViewHolder {
        TextView textContent;
        ImageView socialMediaLogo;


        public TextPostViewHolder(View view) {
            super(view);
            textContent = (TextView) view.findViewById(R.id.social_post_text_content);
            socialMediaLogo = (ImageView) view.findViewById(R.id.social_media_logo);
        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject socialWallItemObject) {
            // The text layout uses the blue Twitter logo for the default case instead of the white
            // one used over photos.
            textContent.setText(socialWallItemObject.getText());
            int logoId;
            FeedItem.ObjectType type = socialWallItemObject.getObjectType();
            switch (type) {
                case FLICKR:
                    logoId = R.drawable.sw_flickr_logo;
                    break;
                case INSTAGRAM:
                    logoId = R.drawable.sw_instagram_logo;
                    break;
                default:
                    logoId = R.drawable.sw_twitter_logo_blue;
                    break;
            }
            socialMediaLogo.setImageResource(logoId);
        }
    }

    /**
     * Backs the spinner row; onBindViewHolder never calls bindSocialPostData for this row because
     * its item is null.
     */
    public static class LoadingIndicatorViewHolder extends ViewHolder {
        public LoadingIndicatorViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject socialWallItemObject) {
            // Intentionally empty
        }
    }
}
