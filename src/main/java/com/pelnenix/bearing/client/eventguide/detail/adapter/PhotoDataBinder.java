/*
 * Fills one grid row of photo thumbnails for a detail screen. Tapping a thumbnail opens that photo
 * in a full-screen viewer; a "show all" button opens every photo in a gallery screen. Binding
 * posts to the grid so the work runs once the grid's width is known, and that width decides how
 * many thumbnails fit, with the show-all button taking a slot when they don't all fit. Each
 * thumbnail carries its Asset as a view tag, which the shared click listener hands to the
 * FullScreenImageLoader, whose asset list is refilled on every bind. A failed thumbnail load is
 * retried once after a delay before an error icon is shown.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryMode;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.glide.TintableTarget;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The data binder for the photos section.
 * @param <T> the viewholder, must extend {@link PhotoDataBinder.ViewHolder}.
 */
public class PhotoDataBinder<T extends PhotoDataBinder.ViewHolder> extends RecyclerViewDataBinder<T> {

    private static final String TAG = PhotoDataBinder.class.getSimpleName();
    protected DetailPhotosModel photos;
    /**
     * Built once in the constructor with the entity's table name and oid. Only its asset list
     * changes afterwards.
     */
    private FullScreenImageLoader fullScreenImageLoader;
    /**
     * Created lazily and shared by all thumbnails of this binder.
     */
    private View.OnClickListener onPhotoClickListener;
    private String entityTableName;
    private String entityOid;
    /**
     * Pixel size of one thumbnail cell from the thumbnail_size dimension, used as the column width
     * when dividing the grid width.
     */
    private int thumbSize;


    public PhotoDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, DetailPhotosModel photos, String entityTableName, String entityOid, Context context) {
        super(dataBindAdapter);
        // The context is needed right away for the full-screen loader and the dimension lookup, so
        // a null one fails at construction with IllegalStateException.
        if (context == null) {
            throw new IllegalStateException("Context of " + this + "is null");
        }
        this.photos = photos;
        fullScreenImageLoader = new FullScreenImageLoader(context, entityTableName, entityOid);

        this.entityTableName = entityTableName;
        this.entityOid = entityOid;

        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    @Override
    public T newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_row_photos, parent, false);
        return (T) new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // getAllSortedPhotos decides the thumbnail order. The same list goes to the full-screen
        // loader and to the gallery.
        populatePhotos(holder.gridLayout, photos.getAllSortedPhotos());
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    protected void populatePhotos(final GridLayout gridLayout, final List<Asset> photos) {
        // Posting defers the work until after the grid's pending layout. Run directly during
        // binding, getWidth() could still be 0, which would give no columns.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                setupPhotoThumbs(gridLayout, gridLayout.getWidth(), photos);
            }
        });
    }

    private void setupPhotoThumbs(GridLayout gridLayout, int gridTotalWidth, final List<Asset> photos) {
        LayoutInflater inflater = LayoutInflater.from(gridLayout.getContext());

        // The loader is given the whole list, not only the photos that get thumbnails. Clearing
        // first keeps assets from an earlier bind from accumulating.
        fullScreenImageLoader.clearAllAssets();
        fullScreenImageLoader.addAllAssets(photos);

        // Every bind rebuilds the grid's children from scratch, so rebinding never duplicates
        // cells.
        gridLayout.removeAllViews();

        // For example, a 1000 px grid with 200 px thumbnails gives 5 columns. With 7 photos
        // hasMore is true, so 4 thumbnails plus the show-all button fill the row. With 3 photos
        // all 3 are shown and there is no button. A non-positive thumbSize falls back to a single
        // column.
        int maxColumn;
        if (thumbSize > 0) {
            maxColumn = gridTotalWidth / thumbSize;
        } else {
            maxColumn = 1;
        }
        boolean hasMore = (photos.size() > maxColumn);
        // One column is kept for the "show all" button when not every photo fits
        int maxThumb = hasMore ? (maxColumn - 1) : photos.size();
        int currentThumb = 0;

        for (Asset photo : photos) {
            // Only photos that yield a URL are counted toward maxThumb. A photo with no URL adds
            // no cell, and the next photo takes its slot.
            if (currentThumb == maxThumb) {
                break;
            }
            PendingImageLayout photoResourceCell = (PendingImageLayout)
                    inflater.inflate(R.layout.photo_thumb_in_detail, gridLayout,
                            false);
            String urlToLoad;
            // Without a thumbnail URL, the full asset URL is passed through
            // BucketUtil.parseThumbBucketFlag to get the URL to load.
            if (TextUtils.isEmpty(photo.getThumbnailUrl())) {
                urlToLoad = BucketUtil.parseThumbBucketFlag(photo.getAssetUrl());
            } else {
                urlToLoad = photo.getThumbnailUrl();
            }

            if (!TextUtils.isEmpty(urlToLoad)) {
                photoResourceCell.getImageView().setVisibility(View.VISIBLE);

                try {
                    // An IllegalArgumentException from the loader is only logged. The cell is
                    // still tagged and added, so it stays tappable.
                    fetchPhotoWithGlide(photoResourceCell, urlToLoad, true);
                } catch (IllegalArgumentException ex) {
                    CCLogger.warn(TAG, "loadImage: "+ex.getMessage());
                }

                // The click listener reads this tag back to pick the photo to show full screen.
                photoResourceCell.setTag(photo);
                photoResourceCell.setOnClickListener(getOnPhotoClickListener());
                gridLayout.addView(photoResourceCell);
                currentThumb++;
            }
        }

        if (hasMore) {
            View showAllButton = inflater
                    .inflate(R.layout.show_all_button_in_photo_thumb, gridLayout, false);
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CompassUriBuilder uriBuilder = new CompassUriBuilder("nx://gallery");
                    uriBuilder.appendQueryParameter("galleryMode", String.valueOf(GalleryMode.GRID));
                    uriBuilder.appendQueryParameter("tableName", entityTableName);
                    uriBuilder.appendQueryParameter("oid", entityOid);

                    Bundle bundle = new Bundle();

                    bundle.putParcelableArrayList("allPhotos", new ArrayList<>(photos));
                    Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(view.getContext(), uriBuilder.toString());

                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });
            gridLayout.addView(showAllButton);
        }
    }

    private void fetchPhotoWithGlide(PendingImageLayout photoResourceCell, String urlToLoad, final boolean retry) {
        Context context = photoResourceCell.getImageView().getContext();
        // Skips the load when the view has no context or its activity is finishing. This also
        // turns a delayed retry that fires after the screen closes into a no-op.
        if (context == null || (context instanceof AppCompatActivity && ((AppCompatActivity) context).isFinishing())) {
            return;
        }
        ImageLoader.loadImage(new TintableTarget(photoResourceCell.getImageView(), false, R.color.cc_super_light_grey), urlToLoad, new ImageLoader.Options() {
            {
                centerCrop = true;
                listener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The first failure schedules one more attempt after the
                        // glide_retry_timeout delay, with retry set to false; the second failure
                        // puts the error icon into the target. Returning true tells Glide the
                        // failure is handled, so it does not run its own failure handling on the
                        // target.
                        if (retry) {
                            ThreadUtil.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchPhotoWithGlide(photoResourceCell, urlToLoad, false /*retry*/);
                                }
                            }, context.getResources().getInteger(R.integer.glide_retry_timeout));
                        } else {
                            target.onLoadFailed(photoResourceCell.getContext().getDrawable(R.drawable.icon_photo_error));
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide deliver the loaded image to the target as
                        // usual.
                        return false;
                    }
                };

            }
        });
    }

    /**
     * One listener is built on first use and reused for every thumbnail. It ignores views whose
     * tag is not an Asset.
     */
    private View.OnClickListener getOnPhotoClickListener() {
        if (onPhotoClickListener == null) {
            onPhotoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof Asset) {
                        fullScreenImageLoader.show((Asset) view.getTag());
                    }
                }
            };
        }
        return onPhotoClickListener;
    }

    /**
     * The view holder class for the photos cell. Sets up the grid layout
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        GridLayout gridLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            gridLayout = (GridLayout) itemView.findViewById(R.id.photos_grid_layout);
        }
    }
}
